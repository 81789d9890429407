/*
 * Separates the mixed material of selected rows by processing each row's entry as a group of its
 * own, backing up the original files while it works. actionPerformed picks rows whose result is a
 * MaterialResult without an invalid path, whose state is MIXED and whose material path starts with
 * "Pictures/Import". It opens an edit and runs SeparateMixedWorker with the document's
 * MaterialFileManager behind a busy dialog. For each row, the worker copies the original files to
 * a ".tmp" backup folder and builds a single-entry MaterialGroup. It then moves that group through
 * the portrait manager or adjusts it to the source path convention, and restores any original that
 * disappeared. After all rows, it removes the backups and those originals that are no longer used.
 * done() then writes each result into its row.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.material.EventMaterial;
import nl.oblano.atm.material.MaterialEntry;
import nl.oblano.atm.material.MaterialFileManager;
import nl.oblano.atm.material.MaterialGroup;
import nl.oblano.atm.material.MaterialPaths;
import nl.oblano.atm.material.MaterialRef;
import nl.oblano.atm.material.MaterialResult;
import nl.oblano.atm.material.MaterialStatus;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.atm.material.PortraitManager;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action separates the mixed materials of the selected entries.
 */

public final class SeparateMixedMaterialAction extends ParentAwareAction implements Reloadable {

    private static final Logger logger = LoggerFactory.getLogger(SeparateMixedMaterialAction.class);

    private final MainWindow controller;
    private final RecordTable<PersonRow> list;
    /**
     * The three file services are fetched once in the constructor and used by the worker.
     */
    private final MaterialPaths materialPaths;
    private final PortraitManager portraitManager;
    private final FamilyTreeFolders folders;
    @SuppressWarnings("FieldCanBeLocal")
    private final int linkDataIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private final int materialIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private final int resultIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private final int stateIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private final int materialInfoIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private BusyDialog progressDialog;

    /**
     * Constructor.
     *
     * @param controller The main controller
     * @param list       The list in which the entries are
     */
    public SeparateMixedMaterialAction(final MainWindow controller, final RecordTable<PersonRow> list) {
        super(list);
        this.controller = controller;
        this.list = list;
        // Both the link data and the material info columns are read. The worker expects a
        // MaterialEntry in the first and a MaterialGroup in the second.
        linkDataIndex = list.getConfig().getColumnIndex(ColumnKey.LINK_DATA);
        materialIndex = list.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        resultIndex = list.getConfig().getColumnIndex(ColumnKey.RESULT);
        stateIndex = list.getConfig().getColumnIndex(ColumnKey.STATE);
        materialInfoIndex = list.getConfig().getColumnIndex(ColumnKey.MATERIAL_INFO);
        materialPaths = controller.getFileHandler().getMaterialPaths();
        portraitManager = controller.getFileHandler().getPortraitManager();
        folders = controller.getFileHandler().getFolders();
        setName(Literals.literal("Action|Material|SeparateMixed"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        List<PersonRow> selectedRows = new ArrayList<>();
        for (PersonRow row : list.getSelectedItems()) {
            if (isSeparable(row)) {
                selectedRows.add(row);
            }
        }
        if (selectedRows.isEmpty()) {
            return;
        }
        FamilyTreeDocument doc = controller.getDocument();
        doc.beginEdit("Edit|SeparateMixedMaterial");
        progressDialog = MessageDialogs.getBusyDialog(getOwnerFrame());
        // The document's materials object serves as the file manager for all copies and removals.
        SeparateMixedWorker worker = new SeparateMixedWorker(selectedRows, doc.getMaterials());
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
        // Rows stay in the table; done() updates them in place instead.
        doc.endEdit();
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
            if (isSeparable(row)) {
                flag = true;
                break;
            }
        }
        setEnabled(flag);
    }

    private boolean isSeparable(final PersonRow personRow) {
        if (personRow.getValue(resultIndex) instanceof MaterialResult) {
            MaterialResult result = (MaterialResult) personRow.getValue(resultIndex);
            // Rows with an invalid path are excluded before the state is looked at.
            if (result.isInvalidPath()) {
                return false;
            } else {
                if ((MaterialStatus) personRow.getValue(stateIndex) == MaterialStatus.MIXED) {
                    MaterialRef ref = (MaterialRef) personRow.getValue(materialIndex);
                    // For example, "Pictures/Import/a.jpg" qualifies, while "Sources-1/a.jpg" does
                    // not.
                    return ref.toString().startsWith("Pictures/Import");
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * This worker object does the actual operation in the background.
     */
    private final class SeparateMixedWorker extends SwingWorker<Object, Object> {

        private final List<PersonRow> selectedRows;
        private final MaterialFileManager fileManager;
        /**
         * One result is added per selected row, in order and with no skips, so results.get(i)
         * belongs to selectedRows.get(i) in done().
         */
        private final List<Object> results = new ArrayList<>();

        /**
         * Constructor.
         *
         * @param selectedRows The selected rows
         * @param fileManager  The file manager
         */
        SeparateMixedWorker(final List<PersonRow> selectedRows, final MaterialFileManager fileManager) {
            this.selectedRows = selectedRows;
            this.fileManager = fileManager;
        }

        @Override
        protected Object doInBackground() {
            // Backups go into a ".tmp" folder under the temp folder, named by a running number and
            // the file name.
            File tempFolder = new File(folders.getTempFolder(), ".tmp");
            // Collects every original path and file seen across all rows; these are the candidates
            // for removal at the end.
            Map<MediaPath, File> filesToBeDeleted = new HashMap<>();
            // Maps each original to its backup. An original that appears in several rows keeps the
            // same backup name.
            Map<File, File> backups = new HashMap<>();
            for (PersonRow row : selectedRows) {
                Object result;
                MaterialEntry info = (MaterialEntry) row.getValue(linkDataIndex);
                MaterialGroup matGroup = buildGroup((MaterialGroup) row.getValue(materialInfoIndex), info);
                Map<MediaPath, File> filesToBackup = getFiles(info);
                filesToBeDeleted.putAll(filesToBackup);
                for (File f : filesToBackup.values()) {
                    File f2 = backups.get(f);
                    if (f2 == null) {
                        // The name is a running number plus the file name. For example, the first
                        // backup of "a.jpg" is "0_a.jpg", and a later "b.jpg" becomes "1_b.jpg",
                        // so equally named files from different folders do not collide.
                        f2 = new File(tempFolder, backups.size() + "_" + f.getName());
                        backups.put(f, f2);
                    }
                    // Copied for every row, also under a reused name, so the backup holds the file
                    // as it is just before this row's move.
                    fileManager.copyFile(f, f2);
                }
                // A group without a source is handled as a portrait; one with a source has its
                // path adjusted through materialPaths.
                if (matGroup.getSource() == null) {
                    result = portraitManager.moveMaterial(matGroup, fileManager);
                } else {
                    result = materialPaths.adjustPathToConvention(matGroup, fileManager);
                }
                // The result is applied to the row on the UI thread in done().
                results.add(result);
                // Any original that the move removed is copied back from its backup, so it is in
                // place for later rows; whether it goes is decided once at the end.
                for (File f : filesToBackup.values()) {
                    if (!f.exists()) {
                        File f2 = backups.get(f);
                        fileManager.copyFile(f2, f);
                    }
                }
            }
            // Cleanup is skipped entirely when no ".tmp" directory exists.
            if (tempFolder.isDirectory()) {
                for (File f2 : backups.values()) {
                    if (f2.exists()) {
                        fileManager.removeFile(f2);
                    }
                }
                List<MediaPath> mediaPaths = new ArrayList<>(filesToBeDeleted.keySet());
                // Only originals that MaterialUtils.removeMaterialsOf reports as no longer used by the
                // genealogy data are removed; other originals stay in place.
                for (Iterator iterator = MaterialUtils.removeMaterialsOf(controller.getGenealogyData(), mediaPaths).iterator(); iterator.hasNext();) {
                    MediaPath mp = (MediaPath) iterator.next();
                    File f = filesToBeDeleted.get(mp);
                    // The exists check skips files that are already gone.
                    if (f.exists()) {
                        fileManager.removeFile(f);
                    }
                }
                fileManager.removeDirectory(tempFolder);
            }
            return null;
        }

        /**
         * The new group always holds a single entry for the row's owner: an event entry when info
         * has an event, otherwise a portrait entry. If the original group has a source, the
         * group's material becomes an EventMaterial for that owner and event; otherwise it keeps
         * the original group's material. Its getSource later picks the branch in doInBackground.
         */
        private static MaterialGroup buildGroup(final MaterialGroup material, final MaterialEntry info) {
            List<MaterialEntry> entries = new ArrayList<>();
            if (info.getEvent() != null) {
                entries.add(new MaterialEntry(info.getOwner(), info.getEvent()));
            } else {
                entries.add(new MaterialEntry((Person) info.getOwner(), info.getPortrait()));
            }
            if (material.getSource() != null) {
                return new MaterialGroup(new EventMaterial(info.getOwner(), info.getEvent()), entries);
            } else {
                return new MaterialGroup(material.getMaterial(), entries);
            }
        }

        /**
         * Maps each media path of the entry to its file; duplicate paths collapse into one key.
         */
        private Map<MediaPath, File> getFiles(final MaterialEntry info) {
            Map<MediaPath, File> files = new HashMap<>();
            for (MediaPath mediaPath : info.getMaterials()) {
                files.put(mediaPath, folders.getMediaFile(mediaPath));
            }
            return files;
        }

        @Override
        protected void done() {
            // Runs on the event dispatch thread after doInBackground. A MaterialRef result means
            // the path was adjusted: the new path goes into the material column, the result
            // becomes resultAdjusted, the error flag is cleared and the material info is emptied.
            // Any other result is shown as is in the result column.
            for (int i = 0; i < results.size(); i++) {
                PersonRow row = selectedRows.get(i);
                Object result = results.get(i);
                if (result instanceof MaterialRef) {
                    row.setValue(materialIndex, result);
                    row.setValue(resultIndex, Labels.resultAdjusted);
                    row.setError(false);
                    row.setValue(materialInfoIndex, "");
                } else {
                    row.setValue(resultIndex, result);
                }
            }
            // Hides the busy dialog only after all rows have been updated.
            progressDialog.setVisible(false);
        }
    }
}
