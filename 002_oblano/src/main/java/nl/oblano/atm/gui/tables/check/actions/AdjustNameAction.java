/*
 * Moves a name part suggested for each selected table row into that person's surname prefix. The
 * part comes from a SplitName in the row's PREFIX column, which says whether the part sits at the
 * start of the surname or at the end of the forenames. actionPerformed keeps the adjustable rows,
 * opens a document edit and runs AdjustNameWorker in the background behind a busy dialog. It then
 * waits for the worker, ends the edit and refreshes the table. isAdjustable is the shared test: it
 * filters rows in actionPerformed, enables the action in reload, and is checked again per row by
 * the worker.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.SplitName;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing an action to adjust a person's surname.
 */
public final class AdjustNameAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(AdjustNameAction.class);

    private final MainWindow application;
    /**
     * Column of the PREFIX value, a SplitName or null; it is looked up once in the constructor, so
     * it stays valid only while the table keeps that column layout.
     */
    private final int nameIndex;
    private final RecordTable<PersonRow> selection;
    /**
     * Replaced on each run by actionPerformed, used by the worker for progress and hidden by
     * done(), so it must be assigned before the worker starts.
     */
    private BusyDialog progressDialog;

    /**
     * Creates the action.
     *
     * @param application the parent application
     * @param selection  the selection container containing the person records
     */
    public AdjustNameAction(
            final MainWindow application,
            final RecordTable<PersonRow> selection) {
        super(selection);
        this.application = application;
        this.selection = selection;
        nameIndex = selection.getConfig().getColumnIndex(ColumnKey.PREFIX);
        setName(Literals.literal("Action|AdjustName"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Only rows passing isAdjustable reach the worker; if none pass, no edit is opened and
        // nothing changes.
        final List<PersonRow> selectedRecords = new ArrayList<>();
        for(final PersonRow r: selection.getSelectedItems()) {
            if(isAdjustable(r)) {
                selectedRecords.add(r);
            }
        }
        if(selectedRecords.isEmpty()) {
            return;
        }

        final FamilyTreeDocument document = application.getDocument();
        // The worker's changes are grouped in this edit; endEdit below runs whether the worker
        // succeeded or failed, because both exceptions from get are caught.
        document.beginEdit("Edit|AdjustName");

        progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());

        final AdjustNameWorker worker = new AdjustNameWorker(selectedRecords);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            // get waits for the worker to finish; an exception thrown in doInBackground arrives as
            // the cause of ExecutionException and is logged and shown.
            worker.get();
        }
        catch(ExecutionException e) {
            logger.error(Messages.getText("Msg|UnexpectedError"), e.getCause());
            MessageDialogs.showException(getOwnerFrame(), e.getCause());
        }
        catch(InterruptedException e) {
        }

        document.endEdit();
        selection.refreshData();
    }

    @Override
    public void reload() {

        // reload keeps the action disabled while the family tree is not locked, whatever the
        // selection.
        if(!application.isFamilyTreeLocked()) {
            setEnabled(false);
            return;
        }

        boolean valid = false;
        for(final PersonRow r: selection.getSelectedItems()) {
            if(isAdjustable(r)) {
                valid = true;
                break;
            }
        }

        setEnabled(valid);
    }

    private boolean isAdjustable(final PersonRow record) {
        if(!application.getGenealogyData().containsPerson(record.getPerson())) {
            return false;
        }
        final SplitName splitName = (SplitName)record.getValue(nameIndex);
        // The suggestion applies only while the person's current name equals the name the
        // SplitName was made from; a renamed person, or a row whose PREFIX cell the worker has set
        // to null, is not adjustable.
        return splitName != null && record.getPerson().getName().equals(splitName.getName());
    }

    /** Class representing a worker that will change the record. */
    private final class AdjustNameWorker extends SwingWorker<Object, Integer> {

        private final List<PersonRow> personRecords;

        AdjustNameWorker(final List<PersonRow> personRecords) {
            this.personRecords = personRecords;
        }

        @Override
        protected Object doInBackground() {
            int i = 0;
            // Progress runs from 0 to the number of rows handed over; every row publishes its
            // index, including rows the check below skips.
            progressDialog.applyUpdate().onProgress(0, personRecords.size());
            for(final PersonRow r: personRecords) {
                publish(i++);
                if(!isAdjustable(r)) {
                    continue;
                }
                final SplitName splitName = (SplitName)r.getValue(nameIndex);
                final String newPart = splitName.getText();
                final PersonName personName = new PersonName(r.getPerson().getName());
                if(splitName.getComponent() == SplitName.NamePart.SURNAME) {
                    // Surname case: the part is cut off the front of the surname by length alone,
                    // so the surname must begin with it. For example, surname "van Dijk", an empty
                    // prefix and part "van" give prefix "van" and surname "Dijk": substring(3)
                    // leaves " Dijk" and trim drops the space.
                    if(personName.getSurnamePrefix().isEmpty()) {
                        personName.setSurnamePrefix(newPart);
                    }
                    else {
                        if(!personName.getSurnamePrefix().equals(newPart)) {
                            // A different existing prefix gets the part appended after it, so
                            // prefix "de" and part "van" give "de van"; an equal prefix stays as
                            // it is, while the surname is still shortened.
                            personName.setSurnamePrefix(personName.getSurnamePrefix() + " " + newPart);
                        }
                    }
                    // the part is moved from the start of the surname to the prefix
                    personName.setSurname(personName.getSurname().substring(newPart.length()).trim());
                }
                else {
                    // Forenames case: the part is cut off the end of the forenames by length
                    // alone, so they must end with it.
                    if(personName.getSurnamePrefix().isEmpty()) {
                        personName.setSurnamePrefix(newPart);
                    }
                    else {
                        if(!personName.getSurnamePrefix().equals(newPart)) {
                            // Here the part goes in front of a different existing prefix, so part
                            // "van" and prefix "der" give "van der".
                            personName.setSurnamePrefix(newPart + " " + personName.getSurnamePrefix());
                        }
                    }
                    // the part is moved from the end of the first names to the prefix
                    final int index = personName.getForenames().length() - newPart.length();
                    // Forenames "Jan van" (7 chars) and part "van" (3) give index 4; substring(0,
                    // 4) is "Jan " and trim leaves "Jan". A part longer than the forenames makes
                    // the index negative, substring throws, and the remaining rows are not
                    // processed.
                    personName.setForenames(personName.getForenames().substring(0, index).trim());
                }
                r.getPerson().setName(personName);
                // Clearing the PREFIX cell makes isAdjustable false for this row, so a later run
                // leaves it alone.
                r.setValue(nameIndex, null);
            }
            progressDialog.applyUpdate().onDone();
            return null;
        }

        @Override
        protected void process(final List<Integer> chunks) {
            if(!chunks.isEmpty()) {
                // publish may bundle several indexes into one call; only the latest one is shown.
                progressDialog.applyUpdate().onStatus(chunks.getLast(), null);
            }
        }

        @Override
        protected void done() {
            // SwingWorker runs this on the event thread after doInBackground ends, also after an
            // exception, so the busy dialog is always hidden.
            progressDialog.setVisible(false);
        }

    }

}
