package nl.oblano.atm.filechooser;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.util.Platform;

/**
 * Class that brings up a dialog to select an empty directory.
 */
public final class EmptyDirectoryChooser {

    private final FileChooserDialog chooser;

    private final MainWindow app;

    /**
     * Creates a new instance.
     * @param app the main program frame
     */
    public EmptyDirectoryChooser(final MainWindow app) {
        this.app = app;
        this.chooser = new FileChooserDialog(app, FileChooserDialog.DialogType.OPEN,
                Literals.literal("Title|SelectDirectory"));
        chooser.setApproveText(Literals.literal("Button|Select"));
        chooser.setSelectionMode(FileChooserDialog.SelectionMode.DIRECTORIES);
        chooser.setNewFolderEnabled(true);
        chooser.setLocationProvider(new DefaultFileChooserAccessory());
        // Starts in the last used backup location, falling back to the home directory.
        File startDirectory = app.getRecentFiles().getFolder("BackupFile");
        if (startDirectory == null) {
            startDirectory = Platform.getHomeDirectory();
        }
        chooser.setCurrentDirectory(startDirectory);
    }

    /**
     * Shows the dialog.
     * @return the selected directory or null if the dialog was cancelled
     */
    public File showDialog() {
        // Shows the dialog again, with a warning, while the choice is a non-empty directory. Only
        // cancel or an empty choice leave the loop.
        while (true) {
            chooser.setVisible(true);
            if (chooser.isCancelled()) {
                return null;
            }
            final File dir = chooser.getSelectedFile();
            if (!FileUtils.isNonEmptyDirectory(dir)) {
                return dir;
            }
            MessageDialogs.showWarning(app, Literals.literal("Msg|SelectEmptyDirectory"));
        }
    }

}
