/*
 * Removes references to material files whose state is MISSING, with all changes made between
 * beginEdit and endEdit on the family tree document. A selected row qualifies in three cases: its
 * material entry has no event, its event has no source record, or that record holds exactly one
 * material with no title or note. RemoveReferenceWorker clears event sources through
 * GenealogyUtil, or removes a person's portrait when there is no event. It also nulls the state of
 * the affected rows. Afterwards actionPerformed drops every table row with a null state. reload
 * enables the action when the tree is locked and a selected row qualifies.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.material.MaterialEntry;
import nl.oblano.atm.material.MaterialState;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action removes the references to missing materials from the selected entries.
 */

public final class RemoveReferenceAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(RemoveReferenceAction.class);

    private final MainWindow controller;
    private final RecordTable<PersonRow> list;
    @SuppressWarnings("FieldCanBeLocal")
    private final int materialIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private final int stateIndex;
    /**
     * Column holding the MaterialEntry. The worker also compares it with equals to find other rows
     * for the same entry.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int eventInfoIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private BusyDialog progressDialog;

    /**
     * Constructor.
     *
     * @param controller The main controller
     * @param list       The list in which the entries are
     */
    public RemoveReferenceAction(final MainWindow controller, final RecordTable<PersonRow> list) {
        super(list);
        this.controller = controller;
        this.list = list;
        eventInfoIndex = list.getConfig().getColumnIndex(ColumnKey.EVENT_INFO);
        materialIndex = list.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        stateIndex = list.getConfig().getColumnIndex(ColumnKey.STATE);
        setName(Literals.literal("Action|Material|RemoveReference"));
        // Starts disabled; only reload switches it on.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        List<PersonRow> selectedRows = new ArrayList<>();
        for (PersonRow row : list.getSelectedItems()) {
            if (isRemovable(row)) {
                selectedRows.add(row);
            }
        }
        if (selectedRows.isEmpty()) {
            // With no qualifying row, no edit is opened.
            return;
        }

        FamilyTreeDocument doc = controller.getDocument();
        doc.beginEdit("Edit|Material|RemoveReference");
        progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());
        RemoveReferenceWorker worker = new RemoveReferenceWorker(selectedRows);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            //noinspection unused
            Object value = worker.get();
        } catch (final ExecutionException e) {
            logger.error(Messages.getText("Msg|UnexpectedError"), e.getCause());
            MessageDialogs.showException(getOwnerFrame(), e.getCause());
        } catch (final InterruptedException ignore) {
        }
        // Runs after both a normal finish and a caught exception, so the opened edit is closed in
        // those cases.
        doc.endEdit();
        // A null state is the marker set by the worker. Unselected rows that share an entry with a
        // processed row are removed too.
        for (PersonRow row : list.getItems().toArray(new PersonRow[0])) {
            if (row.getValue(stateIndex) == null) {
                list.removeItem(row);
            }
        }
        list.refreshData();
    }

    @Override
    public void reload() {
        if (!controller.isFamilyTreeLocked()) {
            setEnabled(false);
            return;
        }
        boolean flag = false;
        for (PersonRow row : list.getSelectedItems()) {
            if (isRemovable(row)) {
                flag = true;
                break;
            }
        }
        setEnabled(flag);
    }

    private boolean isRemovable(final PersonRow personRow) {
        // The instanceof test also rejects a null state, so rows already handled no longer
        // qualify.
        if (personRow.getValue(stateIndex) instanceof EnumLabel && ((EnumLabel) personRow.getValue(stateIndex)).getValue() == MaterialState.MISSING) {
            MaterialEntry materialInfo = (MaterialEntry) personRow.getValue(eventInfoIndex);
            // The || short-circuits on a missing event, so the source chain is dereferenced only
            // when an event exists.
            if (materialInfo.getEvent() == null || materialInfo.getEvent().getSource().getSourceMaterial().getSourceRecord() == null) {
                return true;
            }
            SourceRecord sourceRecord = materialInfo.getEvent().getSource().getSourceMaterial().getSourceRecord();
            // For example, a record with two materials, or with a title, returns false and its
            // reference stays.
            return sourceRecord.getMaterials().size() == 1 && sourceRecord.getTitle() == null && sourceRecord.getNote() == null;
        } else {
            System.out.println("STILL THERE");
            return false;
        }
    }

    /**
     * This worker object does the actual operation in the background.
     */
    private final class RemoveReferenceWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> selectedRows;

        /**
         * Constructor.
         *
         * @param selectedRows The selected rows
         */
        RemoveReferenceWorker(final List<PersonRow> selectedRows) {
            this.selectedRows = selectedRows;
        }

        @Override
        protected Object doInBackground() {
            for (PersonRow row : selectedRows) {
                if (!isRemovable(row)) {
                    continue;
                }
                MaterialEntry info = (MaterialEntry) row.getValue(eventInfoIndex);
                // With an event, the source is cleared once. Then every row in the table whose
                // entry equals this one gets a null state, so duplicates of the entry leave
                // together.
                if (info.getEvent() != null) {
                    GenealogyUtil.updateSource(info.getOwner(), info.getEvent(), null);
                    for (PersonRow row2 : list.getItems()) {
                        if (row2.getValue(eventInfoIndex).equals(info)) {
                            row2.setValue(stateIndex, null);
                        }
                    }
                } else {
                    ((Person) info.getOwner()).removePortrait(info.getPortrait());
                    // Without an event the owner is cast to Person and its portrait removed; only
                    // this row is marked.
                    row.setValue(stateIndex, null);
                }
            }
            return null;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }
    }

}
