/*
 * Rewrites the scan page file for the focused row's event: it reads the current page data, removes
 * the media file and creates a new scan page from that data, all within one edit session. The
 * session is committed and the row removed only when both file operations succeed; otherwise it is
 * rolled back and an error is shown. The action is enabled only for a single selected row whose
 * media file exists.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.EditSession;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.ScanPageData;
import nl.oblano.atm.data.general.TypedEvent;
import nl.oblano.atm.fileops.SimpleViewerPage;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.TextKeys;

public final class StoreScanPageDataAction extends BaseAction implements ContextAction {

    private final MainWindow app;
    private final EntityTable<PersonRow> table;
    private final ExportFolders fileStore;
    private final SimpleViewerPage scanReader;
    private final int eventInfoIndex;

    public StoreScanPageDataAction(final MainWindow app, final EntityTable<PersonRow> table) {
        this.app = app;
        this.table = table;
        eventInfoIndex = table.getDefinition().getColumnIndex(ColumnType.EVENT_INFO);
        fileStore = app.getFamilyTreeController().getExportFolders();
        scanReader = app.getFamilyTreeController().getViewerPage();
        setActionCommand(TextKeys.keyOf("Action|Material|StoreScanPageData"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ReferenceListDialog dialog = (ReferenceListDialog)table.getTopLevelAncestor();
        final TypedEvent typedEvent = (TypedEvent)table.getFocusedRow().getValue(eventInfoIndex);
        final Source source = typedEvent.getEvent().getSource();
        final SourceMaterial sm = source.getSourceMaterial();
        // The page data is read before any file operation, so it is already in hand when the media
        // file is removed and created again.
        final ScanPageData r = scanReader.readPageData(sm.getFile());
        final File file = fileStore.getMediaFile(sm.getMaterial());
        final EditSession session = app.getEditSession();
        // The session is labelled with the source's material.
        session.begin("Edit|ModifyScanPage", source.getMaterial());
        // The steps are chained: the scan page is created only if the removal succeeded, and both
        // go through the session's file operations so a rollback covers them.
        boolean completed = session.getFileOperations().removeFile(file);
        if(completed) {
            completed = session.getFileOperations().createScanPage(file, r);
        }
        if(completed) {
            session.commit();
            // On success the row is removed from the table.
            table.removeRow(table.getFocusedRow());
            table.refreshRows();
        }
        else {
            session.rollback();
            Dialogs.showError(dialog, TextKeys.keyOf("Msg|FailedToModifyScanPage"));
        }
    }

    @Override
    public void updateTooltip() {
        if(!app.hasFamilyTree()) {
            setEnabled(false);
            return;
        }
        // Enabled only for exactly one selected row whose media file exists on disk; the focused
        // row is taken to be that row.
        if(table.getSelectedRows().size() == 1) {
            final TypedEvent event = (TypedEvent)table.getFocusedRow().getValue(eventInfoIndex);
            final Material m = event.getEvent().getSource().getMaterial();
            setEnabled(fileStore.getMediaFile(m).exists());
        }
        else {
            setEnabled(false);
        }
    }
    
}
