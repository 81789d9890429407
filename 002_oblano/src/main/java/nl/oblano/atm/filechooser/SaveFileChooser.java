package nl.oblano.atm.filechooser;

import java.io.File;
import java.util.List;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.util.Platform;

/**
 * Class that brings up a dialog to save a file.
 */
public final class SaveFileChooser {

    private static final File DEFAULT_FILE = AppEnvironment.getDataDir();

    private final FileChooserDialog chooser;

    private final MainWindow app;

    /**
     * Creates a new instance.
     * @param app the main application window
     */
    public SaveFileChooser(final MainWindow app) {
        this.app = app;
        chooser = new FileChooserDialog(app, FileChooserDialog.DialogType.SAVE, Literals.literal("Title|SelectFile"));
        chooser.setNewFolderEnabled(true);
        chooser.setFileFilter(new AtmFileFilter());
        chooser.setLocationProvider(new DefaultFileChooserAccessory());
    }

    /**
     * Shows the dialog.
     * @return the selected file or null if the dialog was cancelled
     */
    public File showDialog() {
        final boolean useRootDirectory = app.getSettings().getBoolean("UseRootDirectory");
        final List<File> files = app.getRecentFiles().getFiles("AtmFile");
        final File parentFile;
        if (!files.isEmpty()) {
            parentFile = files.get(0).getParentFile();
        }
        else {
            if (useRootDirectory && DEFAULT_FILE.isDirectory()) {
                parentFile = DEFAULT_FILE;
            }
            else if (AppEnvironment.getDocumentsDir().isDirectory()) {
                parentFile = AppEnvironment.getDocumentsDir();
            }
            else {
                parentFile = Platform.getHomeDirectory();
            }
        }
        // When the current file has a name, it is preselected as "<name>.atm" in the chosen
        // folder. A tree read from a file has no name; the name of its file is taken instead.
        String baseName = app.getDocument().getTitle();
        if (baseName == null && app.getDocument().getFile() != null) {
            baseName = FileUtils.getBaseName(app.getDocument().getFile());
        }
        if (baseName != null) {
            chooser.setSelectedFile(new File(parentFile, baseName + ".atm"));
        }
        else {
            chooser.setCurrentDirectory(parentFile);
        }
        // Shows the dialog again if the user declines to overwrite an existing file.
        while (true) {
            chooser.setVisible(true);
            if (chooser.isCancelled()) {
                return null;
            }
            File file = chooser.getSelectedFile();
            // Adds the extension when it is missing, so "tree" becomes "tree.atm".
            if (!file.getName().toLowerCase().endsWith(".atm")) {
                file = new File(file.getParentFile(), file.getName() + ".atm");
            }
            if (file.exists()) {
                if (MessageDialogs.confirmFile(app, file)) {
                    return file;
                }
            }
            else {
                return file;
            }
        }
    }

}
