/*
 * Asks the user for a directory to hold a family tree and rejects choices that cannot serve as
 * one. The dialog is set up once, for directories only and without the all-files filter. Each call
 * to chooseFamilyTreeDirectory sets a start directory. It then loops until the user cancels, picks
 * an acceptable empty directory, or confirms use of a non-empty one.
 */
package nl.oblano.atm.chooser;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.core.Environment;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

/**
 * Dialog to select a family tree directory.
 */

public final class FamilyTreeDirectoryChooser {

    private final FileChooserDialog chooser;
    private final MainWindow application;


    /**
     * Creates a new dialog.
     *
     * @param application the main window
     */
    public FamilyTreeDirectoryChooser(final MainWindow application) {

        this.application = application;

        chooser = new FileChooserDialog(application, TextKeys.keyOf("Title|SelectDirectory"));
        chooser.setApproveButtonText(TextKeys.keyOf("Button|Select"));
        chooser.setNewFolderEnabled(true);
        chooser.setSelectionMode(FileChooserDialog.SelectionMode.DIRECTORIES);
        chooser.setAllFilesFilterEnabled(false);
        chooser.initialize(new StartLocation());

    }


    /**
     * Shows the file chooser.
     *
     * @param currentDirectory the initial directory
     * @return the selected directory
     */
    public File chooseFamilyTreeDirectory(final File currentDirectory) {

        // A passed-in directory wins. Otherwise the "UseRootDirectory" option selects the
        // application data directory; without that option the documents directory is used when it
        // exists, else the user's home directory.
        if (currentDirectory != null) {
            chooser.setCurrentDirectory(currentDirectory);
        } else {
            boolean useRoot = application.getOptions().getBoolean("UseRootDirectory");
            if (useRoot) {
                chooser.setCurrentDirectory(AppPaths.getAppDataDirectory());
            } else {
                if (AppPaths.getDocumentsDirectory().isDirectory()) {
                    chooser.setCurrentDirectory(AppPaths.getDocumentsDirectory());
                } else if (AppPaths.getDocumentsDirectory().isDirectory()) {
                    chooser.setCurrentDirectory(AppPaths.getDocumentsDirectory());
                } else {
                    chooser.setCurrentDirectory(Environment.getHomeDirectory());
                }
            }
        }

        do {

            chooser.setVisible(true);

            if (chooser.isCancelled()) {
                return null;
            }

            final File selectedFile = chooser.getSelectedFile();

            // A file-system root (a file with no parent) and the application's own app-data, data
            // and GEDCOM directories are refused. A warning naming the selection is shown and the
            // dialog opens again.
            if (selectedFile.getParentFile() == null ||
                    selectedFile.equals(AppPaths.getAppDataDirectory()) ||
                    selectedFile.equals(AppPaths.getDataDirectory()) ||
                    selectedFile.equals(AppPaths.getGedcomDirectory())) {
                final KeyedMessage message =
                        new KeyedMessage("Msg|InvalidFamilyTreeDirectory", selectedFile);
                Dialogs.showWarning(application, message);
            } else if (FileNames.hasFiles(selectedFile)) {
                if (Dialogs.confirm(application, TextKeys.keyOf("Question|FolderNotEmpty"))) {
                    return selectedFile;
                }
            } else {
                return selectedFile;
            }

        } while (true);

    }

}
