/*
 * Lets the user pick an empty directory for a backup. A directory chooser reopens until the user
 * accepts a folder or cancels. The constructor sets up one FileChooserDialog for selecting
 * directories and starts it in the folder stored under "BackupFile", if one is stored. Every call
 * to chooseDirectory reuses that same dialog.
 */
package nl.oblano.atm.chooser;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

/**
 * Dialog to select a backup directory.
 */

public final class BackupDirectoryChooser {

    private final FileChooserDialog chooser;
    private final MainWindow application;


    /**
     * Creates a new dialog.
     *
     * @param application the main window
     */
    public BackupDirectoryChooser(final MainWindow application) {

        this.application = application;

        chooser = new FileChooserDialog(
                application, FileChooserDialog.DialogType.OPEN, TextKeys.keyOf("Title|SelectDirectory"));
        chooser.setApproveButtonText(TextKeys.keyOf("Button|Select"));
        chooser.setSelectionMode(FileChooserDialog.SelectionMode.DIRECTORIES);
        chooser.setNewFolderEnabled(true);
        chooser.initialize(new StartLocation());

        // When nothing is stored under "BackupFile" this is null, and the dialog keeps the start
        // folder given by StartLocation.
        final File backupFile = application.getFileStore().getLastFile("BackupFile");
        if (backupFile != null) {
            chooser.setCurrentDirectory(backupFile);
        }

    }


    /**
     * Shows the file chooser.
     *
     * @return the chosen file or <code>null</code> if cancelled
     */
    public File chooseDirectory() {

        // Loops until the user cancels, which returns null, or picks a directory for which
        // FileNames.hasFiles is false. Each rejected pick shows a warning and reopens the same
        // dialog.
        do {

            chooser.setVisible(true);
            if (chooser.isCancelled()) {
                return null;
            }
            final File selectedFile = chooser.getSelectedFile();
            if (FileNames.hasFiles(selectedFile)) {
                Dialogs.showWarning(application, TextKeys.keyOf("Msg|SelectEmptyDirectory"));
            } else {
                return selectedFile;
            }

        } while (true);

    }

}
