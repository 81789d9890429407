/*
 * Removes the link between selected table rows and their material files, with all changes made
 * between beginEdit and endEdit on the family tree document. Only rows whose material column holds
 * a MediaPath qualify. actionPerformed collects those rows and runs a DisconnectWorker behind a
 * busy dialog, then waits for it and closes the edit. Afterwards it drops every table row whose
 * material column has become null. The worker clears the source of each row's event through
 * GenealogyUtil and nulls the row's material value. reload enables the action when the tree is
 * locked and at least one selected row qualifies.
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
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.material.MaterialView;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action detects all selected entries in the material list and removes all links to materials.
 */

public final class DisconnectMaterialAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(DisconnectMaterialAction.class);

    private final MainWindow controller;
    private final RecordTable<PersonRow> list;
    /**
     * Column whose MediaPath value makes a row eligible. The worker sets it to null, which marks
     * the row for removal afterwards.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int materialIndex;
    /**
     * Column holding the MaterialView that supplies the owner and event whose source is cleared.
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
    public DisconnectMaterialAction(final MainWindow controller, final RecordTable<PersonRow> list) {
        super(list);
        this.controller = controller;
        this.list = list;
        eventInfoIndex = list.getConfig().getColumnIndex(ColumnKey.EVENT_INFO);
        materialIndex = list.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        setName(Literals.literal("Action|Material|Disconnect"));
        // Starts disabled; only reload switches it on.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // The selection is filtered again here, so rows without a MediaPath are skipped even when
        // another selected row enabled the action.
        List<PersonRow> selectedRows = new ArrayList<>();
        for (PersonRow row : list.getSelectedItems()) {
            if (isDisconnectable(row)) {
                selectedRows.add(row);
            }
        }
        // With no qualifying row, no edit is opened and the document is left untouched.
        if (selectedRows.isEmpty()) {
            return;
        }

        FamilyTreeDocument doc = controller.getDocument();
        doc.beginEdit("Edit|Material|Disconnect");
        progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());
        DisconnectWorker worker = new DisconnectWorker(selectedRows);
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
        // Runs after both a normal finish and a caught exception, so the edit opened above is
        // closed in those cases.
        doc.endEdit();
        // Loops over a copied array so that removing rows does not disturb the loop. Any row with
        // a null material leaves the table, not only the selected ones.
        for (PersonRow row : list.getItems().toArray(new PersonRow[0])) {
            if (row.getValue(materialIndex) == null) {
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
            if (isDisconnectable(row)) {
                flag = true;
                break;
            }
        }
        setEnabled(flag);
    }

    private boolean isDisconnectable(final PersonRow personRow) {
        // instanceof is false for null, so a row that was already disconnected no longer
        // qualifies.
        return personRow.getValue(materialIndex) instanceof MediaPath;
    }

    /**
     * This worker object does the actual operation in the background.
     */
    private final class DisconnectWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> selectedRows;

        /**
         * Constructor.
         *
         * @param selectedRows The selected rows
         */
        DisconnectWorker(final List<PersonRow> selectedRows) {
            this.selectedRows = selectedRows;
        }

        @Override
        protected Object doInBackground() {
            for (PersonRow row : selectedRows) {
                if (!isDisconnectable(row)) {
                    continue;
                }
                MaterialView info = (MaterialView) row.getValue(eventInfoIndex);
                // The event's source is set to null first. The material cell is then cleared,
                // which is the marker actionPerformed uses to drop the row.
                GenealogyUtil.updateSource(info.getOwner(), info.getEvent(), null);
                row.setValue(materialIndex, null);
            }
            return null;
        }

        @Override
        protected void done() {
            // Hides the busy dialog that actionPerformed showed before waiting on get().
            progressDialog.setVisible(false);
        }
    }
}
