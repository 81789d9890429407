/*
 * Deletes the material files named in the selected table rows from the unused folder, after the
 * user confirms, and then drops those rows from the table. actionPerformed shows a busy dialog and
 * starts a DeleteWorker. It then waits on get() for the list of rows whose file is gone. The
 * worker's done() hides the dialog. Each file is moved to the trash where the desktop supports it,
 * and deleted directly otherwise. After a successful run, every subfolder of the unused folder is
 * removed. reload enables the action only while the family tree is locked.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action detects all selected entries and deletes all linked materials.
 */

public final class DeleteMaterialAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(DeleteMaterialAction.class);

    private final MainWindow controller;
    private final RecordTable<TableRow> list;
    /**
     * Column index of the material path, read once from the table config; the worker resolves each
     * row's value against the base folder with it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int materialIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private BusyDialog progressDialog;

    /**
     * Constructor.
     *
     * @param controller The main controller
     * @param list       The list in which the entries are
     */
    public DeleteMaterialAction(final MainWindow controller, final RecordTable<TableRow> list) {
        super(list);
        this.controller = controller;
        this.list = list;
        materialIndex = list.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        setName(Literals.literal("Action|Material|Delete"));
        setTooltip(Literals.literal("Action|Material|Delete"));
        setIcons(IconLibrary.IconName.EDIT_DELETE);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Nothing happens unless the user confirms the permanent delete.
        if (MessageDialogs.confirm(getOwnerFrame(), Literals.literal("Confirm|PermanentlyDeleteSelectedFiles"))) {
            File baseFolder = controller.getFileHandler().getFolders().getUnusedFolder();
            progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());
            // The worker receives the selection as it stands at this moment.
            DeleteWorker worker = new DeleteWorker(baseFolder, list.getSelectedItems());
            worker.execute();
            progressDialog.setVisible(true);
            try {
                // get() waits for doInBackground to return. The cast is needed because
                // DeleteWorker extends the raw SwingWorker type. The returned rows include those
                // whose file was already absent, so those rows also leave the table.
                List<TableRow> rows = (List<TableRow>) worker.get();
                list.removeItems(rows);
                list.clearSelection();
                list.refreshData();
                // Subfolders are cleared only after a successful run. On an ExecutionException the
                // table and folders are left unchanged.
                deleteSubfolders(baseFolder);
            } catch (final ExecutionException e) {
                logger.error(Messages.getText("Msg|UnexpectedError"), e.getCause());
                MessageDialogs.showException(getOwnerFrame(), e.getCause());
            } catch (final InterruptedException ignore) {
            }
        }
    }

    @Override
    public void reload() {
        // The enabled state depends only on the lock, not on the selection.
        setEnabled(controller.isFamilyTreeLocked());
    }

    /**
     * Removes each directory directly under baseFolder and leaves plain files at that level in
     * place.
     */
    private static void deleteSubfolders(final File baseFolder) {
        for (final File s : FileUtils.listChildren(baseFolder)) {
            if (s.isDirectory()) {
                deleteRecursively(s);
            }
        }
    }

    /**
     * Children are handled depth-first before the folder itself. File.delete returns false for a
     * non-empty directory, so a folder that still holds files remains, and so does every folder
     * above it.
     */
    private static void deleteRecursively(final File folder) {
        for (final File file : FileUtils.listChildren(folder)) {
            if (file.isDirectory()) {
                deleteRecursively(file);
            }
        }
        folder.delete();
    }

    /**
     * This worker object performs the actual delete action.
     */
    private final class DeleteWorker extends SwingWorker {

        private final File folder;
        private final List<TableRow> rows;

        /**
         * Constructor.
         *
         * @param folder The folder with the materials
         * @param rows   The rows in the selection
         */
        DeleteWorker(final File folder, final List<TableRow> rows) {
            this.folder = folder;
            this.rows = rows;
        }

        @Override
        protected Object doInBackground() throws Exception {
            return deleteFiles();
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        /**
         * A row counts as deleted if its file is absent, is moved to the trash, or is removed by
         * Files.delete. For example, with three rows where one file is absent, one is trashed and
         * one delete throws an IOException, two rows are returned.
         */
        protected List<TableRow> deleteFiles() {
            // A null desktop skips the trash step, so every existing file goes straight to
            // Files.delete.
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            List<TableRow> deletedRows = new ArrayList<>();
            for (TableRow row : rows) {
                File file = new File(folder, row.getValue(materialIndex).toString());
                if (!file.exists()) {
                    deletedRows.add(row);
                    continue;
                }
                boolean deleted = false;
                // Exceptions from moveToTrash are swallowed and leave deleted false, which
                // triggers the direct delete below.
                if (desktop != null && desktop.isSupported(Desktop.Action.MOVE_TO_TRASH)) {
                    try {
                        deleted = desktop.moveToTrash(file);
                    } catch (final Exception ignore) {
                    }
                }
                try {
                    if (!deleted) {
                        // Files.delete signals failure by throwing, so deleted becomes true only
                        // when no exception occurs.
                        Files.delete(file.toPath());
                        deleted = true;
                    }
                } catch (final IOException ignore) {
                }
                if (deleted) {
                    deletedRows.add(row);
                }
            }
            return deletedRows;
        }
    }

}
