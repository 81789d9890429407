package nl.oblano.atm.filechooser;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;
import nl.oblano.util.Platform;

/**
 * Class that brings up a dialog to select an backup directory.
 */
public final class BackupDirectoryChooser {

    private final FileChooserDialog chooser;

    /**
     * Creates a new instance.
     * @param application the main program frame
     */
    public BackupDirectoryChooser(final MainWindow application) {
        this.chooser = new FileChooserDialog(
                application, FileChooserDialog.DialogType.OPEN,
                Literals.literal("Title|SelectDirectory"));
        chooser.setApproveText(Literals.literal("Button|Select"));
        chooser.setSelectionMode(FileChooserDialog.SelectionMode.DIRECTORIES);
        chooser.setNewFolderEnabled(true);
        chooser.setLocationProvider(new DefaultFileChooserAccessory());
        // The start directory is set once, here, from the last used backup location or else the
        // home directory.
        File startDirectory = application.getRecentFiles().getFolder("BackupFile");
        if (startDirectory == null) {
            startDirectory = Platform.getHomeDirectory();
        }
        chooser.setCurrentDirectory(startDirectory);
    }

    /**
     * Shows the dialog.
     * @return the selected backup directory
     */
    public File showDialog() {
        chooser.setVisible(true);
        if (chooser.isCancelled()) {
            return null;
        }
        return chooser.getSelectedFile();
    }

}
