/*
 * Lets the user select several directories inside the family folder reported by ExportFolders,
 * while hiding the program's own export folders. The dialog is built once. chooseDirectories
 * re-points it (filter, root location and current directory) only when the family folder differs
 * from the one remembered in selectedDirectory.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.components.icons.DirectoryLocation;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.TextKeys;

/**
 * Dialog to select multiple directories.
 */
public final class DirectoriesChooser {

    private final FileChooserDialog chooser;
    private final ExportFolders locations;

    /**
     * The family folder the dialog was last configured for; null until the first call to
     * chooseDirectories.
     */
    private File selectedDirectory;


    public DirectoriesChooser(final MainWindow window) {

        this.locations = window.getFamilyTreeController().getExportFolders();

        chooser = new FileChooserDialog(window, TextKeys.keyOf("Title|SelectDirectories"));
        chooser.setApproveButtonText(TextKeys.keyOf("Button|Select"));
        chooser.setSelectionMode(FileChooserDialog.SelectionMode.DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);

    }


    public List<File> chooseDirectories() {

        // The family folder is read again on each call. After a switch to another family tree, the
        // filter is rebuilt from the new ExportFolders paths and the dialog restarts in the new
        // folder.
        if (selectedDirectory == null || !selectedDirectory.equals(locations.getFamilyFolder())) {
            selectedDirectory = locations.getFamilyFolder();
            chooser.setFileFilter(new ExcludedDirectoryFilter(locations));
            chooser.initialize(new DirectoryLocation(selectedDirectory));
            chooser.setCurrentDirectory(selectedDirectory);
        }

        // When the family folder is not an existing directory, the dialog is not shown and an
        // empty list is returned rather than null.
        if (!selectedDirectory.isDirectory()) {
            return Collections.emptyList();
        }

        chooser.setVisible(true);
        return chooser.getSelectedFiles();

    }


    /**
     * Shows only directories, and only those not equal to the eight folders gathered from
     * ExportFolders at construction; plain files are always rejected.
     */
    private static class ExcludedDirectoryFilter extends FileFilter {

        private final List<File> excludedDirectories;

        ExcludedDirectoryFilter(final ExportFolders locations) {
            excludedDirectories = new ArrayList<>();
            excludedDirectories.add(locations.getTemplatesFolder());
            excludedDirectories.add(locations.getUnusedFolder());
            excludedDirectories.add(locations.getPersonsFolder());
            excludedDirectories.add(locations.getAncestorsFolder());
            excludedDirectories.add(locations.getIndexFolder());
            excludedDirectories.add(locations.getReportsFolder());
            excludedDirectories.add(locations.getMiscellaneousFolder());
            excludedDirectories.add(locations.getStyleFolder());
        }


        @Override
        public boolean accept(final File file) {
            // Matching uses File.equals on the stored paths, so a folder is hidden only when its
            // path matches one of the eight entries.
            return file.isDirectory() && !excludedDirectories.contains(file);
        }


        @Override
        public String getDescription() {
            return null;
        }

    }

}
