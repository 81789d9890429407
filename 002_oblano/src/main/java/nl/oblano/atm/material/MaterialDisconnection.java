/*
 * Decides at construction what happens to the media files of a portrait or of source material
 * being detached, asking the user through the navigator's dialogs. A constructor leaves one of
 * three outcomes. It is aborted when the user cancelled. It has no plan when there is nothing to
 * move, a file is shared, or the user chose to leave the files. Otherwise it holds a
 * DisconnectionPlan that moves the files into an inbox or unused folder. apply() then carries out
 * that plan through a MaterialFileManager.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.dialog.DisconnectFileDialog;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Translatable;

public final class MaterialDisconnection {

    private final MainWindow application;
    private final FamilyTreeFolders locator;

    /**
     * Set only when the disconnect dialog is cancelled or no destination is chosen; otherwise it
     * stays false, even when there is no plan.
     */
    private boolean aborted;
    /**
     * Stays null unless the user picked a destination other than LEAVE for at least one existing
     * file.
     */
    private DisconnectionPlan plan;

    public MaterialDisconnection(final MainWindow application,
                                 final Portrait portrait) {

        this.application = application;
        final ActionType actionType = ActionType.PORTRAIT_DISCONNECT;
        final MediaPath mediaPath = portrait.getMaterial();
        locator = application.getFileHandler().getFolders();

        // When getSharedWith reports more than one entry, nothing is moved. The user only sees the
        // disconnect dialog, and whether it was cancelled sets aborted.
        if (MaterialUtils.getSharedWith(application.getGenealogyData(), mediaPath).size() > 1) {
            final DisconnectFileDialog dialog = application.getNavigator().createDisconnectDialog(actionType);
            dialog.setVisible(true);
            aborted = dialog.isCancelled();
            return;
        }

        final File file = locator.getMediaFile(mediaPath);
        // A missing file needs no decision: the result is neither aborted nor planned, and no
        // question is asked.
        if (!file.exists()) {
            return;
        }

        // Null means the question was cancelled; LEAVE keeps the file where it is.
        final MaterialDestination destination = application.getNavigator().askDestination(actionType);
        if (destination == null) {
            aborted = true;
        } else if (destination != MaterialDestination.LEAVE) {
            final List<File> files = new ArrayList<>();
            files.add(file);
            plan = createPlan(files, destination);
        }

    }

    public MaterialDisconnection(final MainWindow application,
                                 final SourceMaterial sourceMaterial,
                                 final int sharedByThreshold) {
        this(application, sourceMaterial, null, sharedByThreshold);
    }

    public MaterialDisconnection(final MainWindow application,
                                 final SourceMaterial sourceMaterial,
                                 final Translatable question) {
        // A threshold of 1 means any file that getSharedWith links to a second entry blocks the
        // move.
        this(application, sourceMaterial, question, 1);
    }

    public MaterialDisconnection(final MainWindow application,
                                 final SourceMaterial sourceMaterial,
                                 final Translatable question,
                                 final int sharedByThreshold) {

        this.application = application;
        final ActionType actionType = ActionType.EVENT_MATERIAL_DISCONNECT;
        this.locator = application.getFileHandler().getFolders();

        final List<File> files = new ArrayList<>();

        // Only files that exist on disk are collected. With threshold 1, a file with two entries
        // gives 2 > 1, so the dialog is shown and the constructor returns without a plan, dropping
        // files already collected.
        for (MediaPath mediaPath : sourceMaterial.getFiles()) {
            final File f = locator.getMediaFile(mediaPath);
            if (f.exists()) {
                if (MaterialUtils.getSharedWith(
                        application.getGenealogyData(), mediaPath).size() > sharedByThreshold) {
                    DisconnectFileDialog dialog = application.getNavigator().createDisconnectDialog(actionType);
                    dialog.setVisible(true);
                    aborted = dialog.isCancelled();
                    return;
                }
                files.add(f);
            }
        }

        // If none of the files exist, no destination is asked and the result is neither aborted
        // nor planned.
        if (files.isEmpty()) {
            return;
        }

        final MaterialDestination destination = application.getNavigator().askDestination(question, actionType);
        if (destination == null) {
            aborted = true;
        } else if (destination != MaterialDestination.LEAVE) {
            plan = createPlan(files, destination);
        }

    }

    public boolean isAborted() {
        return aborted;
    }

    public boolean hasPlan() {
        return plan != null;
    }

    /**
     * Returns the plan's destination folder, not a moved file; returns null without a plan.
     */
    public File getFile() {
        if (plan != null) {
            return plan.getDestination();
        } else {
            return null;
        }
    }

    /**
     * Returns false both without a plan and after a failed move; hasPlan() tells the two apart.
     */
    public boolean apply(final MaterialFileManager fileManager) {
        if (plan != null) {
            return plan.apply(fileManager);
        }
        return false;
    }

    /**
     * Any destination other than MOVE_TO_INBOX goes to the unused folder; the locator picks the
     * folder from the whole file list.
     */
    private DisconnectionPlan createPlan(final List<File> files, final MaterialDestination destination) {
        File d;
        if (destination == MaterialDestination.MOVE_TO_INBOX) {
            d = locator.getInboxFolderFor(files);
        } else {
            d = locator.getUnusedFolderFor(files);
        }
        return new DisconnectionPlan(application, files, d);
    }

    private static class DisconnectionPlan {

        private final MainWindow application;
        private final List<File> files;
        private final File destination;

        public DisconnectionPlan(final MainWindow application,
                                 final List<File> files,
                                 final File destination) {
            this.application = application;
            this.files = files;
            this.destination = destination;
        }

        public File getDestination() {
            return destination;
        }

        /**
         * Moves each file into the destination under its own name and carries on after a failed
         * move. Returns true only when every move succeeded. The list is never empty here, because
         * both constructors build a plan only with at least one file.
         */
        public boolean apply(final MaterialFileManager fileManager) {

            int count = 0;
            for (File file : files) {
                File target = new File(destination, file.getName());
                if (fileManager.moveFile(file, target)) {
                    count++;
                }
            }

            // Only the parent of the first file is checked, and it is removed only if it is now
            // empty.
            File parent = files.get(0).getParentFile();
            if (isInsideRepository(parent)) {
                // Remove the directory that is left empty
                fileManager.removeDirectory(parent);
            }

            return count == files.size();
        }

        // Returns true if the directory is empty and lies below one of the root folders
        private boolean isInsideRepository(final File directory) {
            if (!FileUtils.isEmptyDirectory(directory)) {
                return false;
            }
            String dp = directory.getPath();
            Iterator iterator = application.getFileHandler().getFolders().getSourceFolders().iterator();
            while (iterator.hasNext()) {
                // The appended separator makes this match only folders strictly below a root. With
                // root /data/media, /data/media/a matches, while /data/media itself and
                // /data/mediaX/a do not, so a root folder is never removed.
                if (dp.startsWith(((File) iterator.next()).getPath() + File.separator)) {
                    return true;
                }
            }
            return false;
        }

    }

}
