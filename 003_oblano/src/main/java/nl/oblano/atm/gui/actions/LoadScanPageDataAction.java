/*
 * Reads scan page data from the media files of selected material rows and attaches a new Source
 * built from it to each row's event, inside one edit session. actionPerformed keeps only loadable
 * rows, begins the session, runs a worker behind a busy dialog, commits, then drops rows whose
 * material cell is empty. The worker marks success by clearing a row's material cell and failure
 * by flagging the row skipped; either way the row stops being loadable. Column positions for event
 * info and material are read from the table definition once, at construction.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.atm.EditSession;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.ScanPageData;
import nl.oblano.atm.data.general.TypedEvent;
import nl.oblano.atm.fileops.SimpleViewerPage;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoadScanPageDataAction extends BaseAction implements ContextAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoadScanPageDataAction.class);

    private final MainWindow app;
    private final EntityTable<PersonRow> table;
    private final ExportFolders fileStore;
    private final SimpleViewerPage scanReader;
    /**
     * Read once in the constructor, so the table's column layout must stay fixed for the life of
     * the action.
     */
    private final int eventInfoIndex;
    private final int materialIndex;

    private ProgressDialog progressDialog;

    public LoadScanPageDataAction(final MainWindow app, final EntityTable<PersonRow> table) {
        this.app = app;
        this.table = table;
        eventInfoIndex = table.getDefinition().getColumnIndex(ColumnType.EVENT_INFO);
        materialIndex = table.getDefinition().getColumnIndex(ColumnType.MATERIAL);
        fileStore = app.getFamilyTreeController().getExportFolders();
        scanReader = app.getFamilyTreeController().getViewerPage();
        setActionCommand(TextKeys.keyOf("Action|Material|LoadScanPageData"));
        // Stays disabled until updateTooltip finds a loadable row in the selection.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final List<PersonRow> items = new ArrayList<>();
        for(final PersonRow row : table.getSelectedRows()) {
            if(isLoadable(row)) {
                items.add(row);
            }
        }

        // With nothing loadable, no session is begun and no dialog is shown.
        if(items.isEmpty()) {
            return;
        }

        final ReferenceListDialog dialog = (ReferenceListDialog)table.getTopLevelAncestor();
        final EditSession session = app.getEditSession();
        session.begin("Edit|ScanPage|LoadData");

        progressDialog = Dialogs.busyDialog(dialog);

        final LoadScanPageDataWorker worker = new LoadScanPageDataWorker(items);

        worker.execute();

        progressDialog.setVisible(true);

        try {
            worker.get();
        }
        catch (final ExecutionException e1) {
            LOGGER.error(Messages.translate("Msg|UnexpectedError"), e1.getCause());
            Dialogs.showException(dialog, e1.getCause());
        }
        catch (final InterruptedException e1) {
            // ignored
        }

        // Committed even after a worker failure, so sources added before it are kept.
        session.commit();

        // A snapshot array is looped over while rows are removed. Every row with a null material
        // cell goes, which covers rows the worker just finished and also rows that held no
        // material to begin with.
        for(final PersonRow row : table.getRows().toArray(new PersonRow[0])) {
            if(row.getValue(materialIndex) == null) {
                table.removeRow(row);
            }
        }

        table.refreshRows();

    }

    @Override
    public void updateTooltip() {

        if(!app.hasFamilyTree()) {
            setEnabled(false);
            return;
        }

        boolean enabled = false;
        for(final PersonRow row : table.getSelectedRows()) {
            if(isLoadable(row)) {
                enabled = true;
                break;
            }
        }

        setEnabled(enabled);

    }

    /**
     * A row qualifies when its material cell holds a Material and it is not flagged skipped.
     */
    private boolean isLoadable(final PersonRow row) {
        return row.getValue(materialIndex) instanceof Material && !row.isSkipped();
    }

    private final class LoadScanPageDataWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> items;

        LoadScanPageDataWorker(final List<PersonRow> items) {
            this.items = items;
        }

        @Override
        protected Object doInBackground() {

            for(final PersonRow row : items) {
                // Checked again here; the worker itself changes these values for the rows it
                // handles.
                if(isLoadable(row)) {
                    final TypedEvent event = (TypedEvent)row.getValue(eventInfoIndex);
                    // The file is resolved from the event's source material, not from the material
                    // cell of the row.
                    final File file = fileStore.getMediaFile(event.getEvent().getSource().getMaterial());
                    try {
                        final ScanPageData r = SimpleViewerPage.parseViewerPage(file);
                        // A null result means no scan data was found; the row is flagged skipped
                        // rather than ending the run.
                        if(r != null) {
                            final Source source = new Source(scanReader.createSource(file, r));
                            AssociationSorter.assign(event.getOwner(), event.getEvent(), source);
                            // Clearing the material cell marks the row as done; actionPerformed
                            // removes such rows afterwards.
                            row.setValue(materialIndex, null);
                        }
                        else {
                            row.setSkipped(true);
                        }
                    }
                    catch (final AppException ex) {
                        row.setSkipped(true);
                        LOGGER.error(Messages.translate("Msg|UnexpectedError"), ex);
                    }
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
