/*
 * Asks the user for a folder to hold a family tree and keeps asking until an acceptable folder is
 * chosen or the dialog is cancelled. The start folder is the one passed in; without one, it is the
 * application folder when UseRootDirectory is set, otherwise the documents folder if it exists,
 * otherwise the home folder. A file-system root or the application, data or GEDCOM folder is
 * refused with a warning that names it, and the dialog opens again. A non-empty folder is returned
 * only after the user confirms, and declining also reopens the dialog.
 */
package nl.oblano.atm.filechooser;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.Platform;

/**
 * Class to choose a family tree directory.
 */
public final class FamilyTreeDirectoryChooser {

    private final FileChooserDialog chooser;

    private final MainWindow app;

    /**
     * Creates a new folder chooser.
     * @param application the main program frame
     */
    public FamilyTreeDirectoryChooser(final MainWindow application) {
        app = application;
        chooser = new FileChooserDialog(application, Literals.literal("Title|SelectDirectory"));
        chooser.setApproveText(Literals.literal("Button|Select"));
        chooser.setNewFolderEnabled(true);
        chooser.setSelectionMode(FileChooserDialog.SelectionMode.DIRECTORIES);
        chooser.setAllFilesOptionVisible(false);
        chooser.setLocationProvider(new DefaultFileChooserAccessory());
    }

    /**
     * Shows the dialog.
     * @param currentDirectory the preferred folder to start from
     * @return the new folder or null if the dialog was cancelled
     */
    public File showDialog(final File currentDirectory) {
        if (currentDirectory != null) {
            chooser.setCurrentDirectory(currentDirectory);
        }
        else {
            if (app.getSettings().getBoolean("UseRootDirectory")) {
                chooser.setCurrentDirectory(AppEnvironment.getAppDir());
            }
            else if (AppEnvironment.getDocumentsDir().isDirectory()) {
                chooser.setCurrentDirectory(AppEnvironment.getDocumentsDir());
            }
            else if (AppEnvironment.getDocumentsDir().isDirectory()) {
                chooser.setCurrentDirectory(AppEnvironment.getDocumentsDir());
            }
            else {
                chooser.setCurrentDirectory(Platform.getHomeDirectory());
            }
        }
        while (true) {
            chooser.setVisible(true);
            if (chooser.isCancelled()) {
                return null;
            }
            File selectedFolder = chooser.getSelectedFile();
            // getParentFile returns null for a file-system root such as /, so roots are rejected
            // together with the three application folders.
            if (selectedFolder.getParentFile() == null
                    || selectedFolder.equals(AppEnvironment.getAppDir())
                    || selectedFolder.equals(AppEnvironment.getDataDir())
                    || selectedFolder.equals(AppEnvironment.getGedcomDir())) {
                final MessageKey warning = new MessageKey(
                        "Msg|InvalidFamilyTreeDirectory",
                        selectedFolder);
                MessageDialogs.showWarning(app, warning);
            }
            else if (FileUtils.isNonEmptyDirectory(selectedFolder)) {
                // If the user declines, the loop runs again and the chooser reopens on the same
                // folder.
                if (MessageDialogs.confirm(app, Literals.literal("Confirm|FolderNotEmpty"))) {
                    return selectedFolder;
                }
            }
            else {
                return selectedFolder;
            }
        }
    }

}
