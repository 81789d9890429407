/*
 * Deletes the legacy scan page file referenced by the selected row's source record, then clears
 * that reference. actionPerformed resolves the file through the event-info cell and the folder
 * helper. reload enables the action only while the family tree is locked and exactly one row is
 * selected that has neither a warning nor an error.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.material.MaterialView;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

public final class RemoveScanPageAction extends ParentAwareAction implements Reloadable {

    private final MainWindow app;
    private final RecordTable<PersonRow> entries;
    private final FamilyTreeFolders materialFiles;
    private final int eventInfoColumn;

    public RemoveScanPageAction(final MainWindow app, final RecordTable<PersonRow> entries) {
        super(entries);
        this.app = app;
        this.entries = entries;
        eventInfoColumn = entries.getConfig().getColumnIndex(ColumnKey.EVENT_INFO);
        this.materialFiles = app.getFileHandler().getFolders();
        setName(Literals.literal("Action|Material|RemoveScanPage"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final PersonRow row = entries.getSelectedItem();
        final MaterialView materialView = (MaterialView)row.getValue(eventInfoColumn);
        final File scanPageFile = materialFiles.getMediaFile(materialView.getEvent().getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage());
        try {
            // A missing file is left alone: nothing is deleted and the reference stays set.
            if(scanPageFile.exists()) {
                FileUtils.deleteFile(scanPageFile);
                // The reference is cleared and the document marked modified only if the file is
                // really gone after deletion.
                if(!scanPageFile.exists()) {
                    materialView.getEvent().getSource().getSourceMaterial().getSourceRecord().setLegacyScanPage(null);
                    app.getDocument().setModified(true);
                    entries.refreshData();
                }
            }
        } catch(AppException e) {
            // A failed delete flags the row, so the next reload disables the action for it. The
            // error is shown in the owner dialog.
            row.setError(true);
            MessageDialogs.showException(getOwnerFrame(), e);
        }
        entries.refreshData();
    }

    @Override
    public void reload() {

        // The action stays off while the tree is not locked, whatever the selection.
        if(!app.isFamilyTreeLocked()) {
            setEnabled(false);
            return;
        }

        if(entries.getSelectedItems().size() == 1) {
            final PersonRow row = entries.getSelectedItem();
            setEnabled(!row.isWarning() && !row.isError());
        } else {
            setEnabled(false);
        }
    }

}
