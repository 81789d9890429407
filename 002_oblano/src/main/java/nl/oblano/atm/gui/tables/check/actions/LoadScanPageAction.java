/*
 * Reads the legacy scan page file referenced by the selected row's source record and writes the
 * parsed result into that row's event source, all inside one document edit. The constructor
 * resolves the event-info column index and the folder and converter helpers once. reload enables
 * the action only for a locked family tree and a single selected row without warning or error.
 * actionPerformed then parses, converts and updates, or flags the row as an error.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialConverter;
import nl.oblano.atm.material.MaterialView;
import nl.oblano.atm.material.ScanPageParser;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

public final class LoadScanPageAction extends ParentAwareAction implements Reloadable {

    private final MainWindow app;
    private final RecordTable<PersonRow> entries;
    private final FamilyTreeFolders materialFiles;
    private final MaterialConverter materialHandler;
    private final int eventInfoColumn;

    public LoadScanPageAction(final MainWindow app, final RecordTable<PersonRow> entries) {
        super(entries);
        this.app = app;
        this.entries = entries;
        // The column index is looked up once, from the table config as it stands at construction.
        eventInfoColumn = entries.getConfig().getColumnIndex(ColumnKey.EVENT_INFO);
        materialFiles = app.getFileHandler().getFolders();
        materialHandler = app.getFileHandler().getMaterialConverter();
        setName(Literals.literal("Action|Material|LoadScanPageData"));
        // The action starts disabled, and only reload turns it on.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final PersonRow row = entries.getSelectedItem();
        // Assumes the event-info cell holds a MaterialView. The scan page path comes from the
        // source record of that view's event.
        final MaterialView materialView = (MaterialView)row.getValue(eventInfoColumn);
        final File scanPageFile = materialFiles.getMediaFile(materialView.getEvent().getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage());
        final FamilyTreeDocument document = app.getDocument();
        // The edit is opened before parsing so that each outcome below either commits with endEdit
        // or rolls back with cancelEdit.
        document.beginEdit("Edit|ScanPage|LoadData");
        try {
            final Material scanPage = ScanPageParser.parse(scanPageFile);
            if(scanPage != null) {
                final Source source = new Source(materialHandler.toGenealogy(scanPage));
                GenealogyUtil.updateSource(materialView.getOwner(), materialView.getEvent(), source);
                document.endEdit();
                entries.refreshData();
            } else {
                // A null parse result counts as a failure. The row is flagged, which makes reload
                // disable this action for that row.
                row.setError(true);
                document.cancelEdit();
            }
        } catch(AppException e) {
            row.setError(true);
            document.cancelEdit();
            MessageDialogs.showException(getOwnerFrame(), e);
        }
        // Runs after every branch, so the table shows either the updated source or the error flag.
        entries.refreshData();
    }

    @Override
    public void reload() {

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
