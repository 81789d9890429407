/*
 * Lets the user pick several folders under the current family tree folder, with details view on.
 * showDialogs points the chooser at that folder again, with a new filter and location provider,
 * only when the family tree folder has changed since the last call. If the folder is not an
 * existing directory, an empty list is returned and no dialog is shown. The filter lists
 * directories only and hides the portrait, pictures, scan pages, miscellaneous, backup, log and
 * temp folders.
 */
package nl.oblano.atm.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.InclusionFilter;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.messages.Literals;

/**
 * Class that brings up a dialog to select multiple directories.
 */
public final class MultiDirectoryChooser {

    private final FileChooserDialog chooser;

    private final FamilyTreeFolders folders;

    private File currentRoot;

    /**
     * Creates a new instance.
     * @param app the main application window
     */
    public MultiDirectoryChooser(final MainWindow app) {
        folders = app.getFileHandler().getFolders();
        chooser = new FileChooserDialog(app, Literals.literal("Title|SelectDirectories"));
        chooser.setApproveText(Literals.literal("Button|Select"));
        chooser.setSelectionMode(FileChooserDialog.SelectionMode.DIRECTORIES);
        chooser.setDetailsView(true);
    }

    /**
     * Shows the dialog.
     * @return the selected directories
     */
    public List<File> showDialogs() {
        if (currentRoot == null || !currentRoot.equals(folders.getFamilyTreeFolder())) {
            currentRoot = folders.getFamilyTreeFolder();
            chooser.setFileFilter(new DirectoryFilter(folders));
            chooser.setLocationProvider(new InclusionFilter(currentRoot));
            chooser.setCurrentDirectory(currentRoot);
        }
        // Checked after the reset, so a root that was set earlier but has since disappeared also
        // gives an empty list.
        if (!currentRoot.isDirectory()) {
            return Collections.emptyList();
        }
        chooser.setVisible(true);
        return chooser.getSelectedFiles();
    }

    private static class DirectoryFilter extends FileFilter {

        /**
         * Built for each new family tree root. contains compares paths with File.equals, so a
         * folder is hidden only when its path equals one of these entries.
         */
        private final List<File> excluded;

        DirectoryFilter(final FamilyTreeFolders folders) {
            excluded = new ArrayList<>();
            excluded.add(AppEnvironment.getPortraitDir());
            excluded.add(folders.getPicturesFolder());
            excluded.add(folders.getScanPagesFolder());
            excluded.add(folders.getMiscellaneousFolder());
            excluded.add(AppEnvironment.getBackupDir());
            excluded.add(AppEnvironment.getLogDir());
            excluded.add(folders.getTempFolder());
        }

        @Override
        public boolean accept(final File file) {
            return file.isDirectory() && !excluded.contains(file);
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

}
