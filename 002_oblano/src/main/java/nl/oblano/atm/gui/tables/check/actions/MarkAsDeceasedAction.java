/*
 * Marks the persons of the selected check-table rows deceased, all within one document edit.
 * actionPerformed opens the edit and a busy dialog. MarkDeceasedWorker then sets the flag in the
 * background for each row whose person is still in the genealogy data and not yet deceased. When
 * the worker has finished, the edit is closed, the selection cleared and the table refreshed.
 * reload() enables the action only for a locked family tree with at least one such row selected.
 */
package nl.oblano.atm.gui.tables.check.actions;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the menu item action for marking persons deceased.
 *
 */
public final class MarkAsDeceasedAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(MarkAsDeceasedAction.class);

    private final MainWindow application;
    private final RecordTable<PersonRow> table;

    private BusyDialog progressDialog;


    public MarkAsDeceasedAction(final MainWindow application, final RecordTable<PersonRow> table) {
        super(table);
        this.application = application;
        this.table = table;

        setName(literal("Action|Maintenance|MarkAsDeceased"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        // Only an empty selection stops the run here. Ineligible rows still go to the worker,
        // which filters them itself.
        final List<PersonRow> selectedRows = table.getSelectedItems();
        if (selectedRows.isEmpty()) {
            return;
        }

        final FamilyTreeDocument document = application.getDocument();
        // Every setDeceased call made by the worker falls inside this edit, which is closed only
        // after get() has returned.
        document.beginEdit("Edit|MarkAsDeceased");
        progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());
        final MarkDeceasedWorker worker = new MarkDeceasedWorker(selectedRows);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            // get() waits for markDeceasedRows. A failure inside it arrives as an
            // ExecutionException whose cause is logged and shown, and the edit is still closed
            // afterwards.
            final List<PersonRow> updatedRows = (List<PersonRow>) worker.get();
            table.refreshData();
        } catch (ExecutionException ee) {
            logger.error(Messages.getText("Msg|UnexpectedError"), ee.getCause());
            MessageDialogs.showException(getOwnerFrame(), ee.getCause());
        } catch (InterruptedException ee) {
        }
        document.endEdit();
        table.clearSelection();
        table.refreshData();
    }


    @Override
    public void reload() {
        // Disabled whenever the family tree is not locked. Otherwise it is enabled as soon as one
        // selected row is eligible.
        if (!application.isFamilyTreeLocked()) {
            setEnabled(false);
        } else {
            boolean b = false;
            for (final PersonRow row: table.getSelectedItems()) {
                if (isEligible(row)) {
                    b = true;
                    break;
                }
            }
            setEnabled(b);
        }
    }


    /**
     * Eligible means the person is in getGenealogyData and not yet deceased, so a repeated run
     * changes nothing.
     */
    private boolean isEligible(final PersonRow row) {
        if (!application.getGenealogyData().containsPerson(row.getPerson())) {
            return false;
        }
        return !row.getPerson().isDeceased();
    }


    /**
     * This class represents the background worker thread that marks the given
     * persons deceased.
     */
    private final class MarkDeceasedWorker extends SwingWorker {

        private final List<PersonRow> rows;


        MarkDeceasedWorker(final List<PersonRow> rows) {
            super();
            this.rows = rows;
        }


        @Override
        protected Object doInBackground() throws Exception {
            return markDeceasedRows();
        }


        /**
         * Runs on the worker thread, not the event thread. Each row is checked again, so a person
         * already deceased is neither changed nor listed. For three rows of which one is already
         * deceased, two persons are updated and two rows are returned.
         */
        protected List<PersonRow> markDeceasedRows() {
            final List<PersonRow> updatedRows = new ArrayList<>();
            for (final PersonRow row: rows) {
                if (isEligible(row)) {
                    row.getPerson().setDeceased(true);
                    updatedRows.add(row);
                }
            }
            return updatedRows;
        }


        @Override
      protected void done() {
            // Only hides the busy dialog. The table is refreshed by actionPerformed.
            progressDialog.setVisible(false);
        }

    }

}
