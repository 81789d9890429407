/*
 * Opens a chooser for a tree file, filtered by AtmFileFilter. On the first call it preselects the
 * most recent tree file; without one it starts in the data folder when UseRootDirectory is set and
 * that folder exists, otherwise in the documents folder, otherwise in home. After that the chooser
 * keeps its own position between calls.
 */
package nl.oblano.atm.filechooser;

import java.io.File;
import java.util.List;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.messages.Literals;
import nl.oblano.util.Platform;

/**
 * Class that brings up a dialog to open an ATM file.
 */
public final class OpenFileChooser {

    /**
     * The data folder, resolved once when the class loads and used only as a start directory.
     */
    private static final File DEFAULT_FILE = AppEnvironment.getDataDir();

    private final FileChooserDialog chooser;

    private final MainWindow app;

    /**
     * Set after the first showDialog, so the start location is chosen only once for each instance.
     */
    private boolean initialized;

    /**
     * Creates a new instance.
     * @param app the main application window
     */
    public OpenFileChooser(final MainWindow app) {
        this.app = app;
        chooser = new FileChooserDialog(app, Literals.literal("Title|SelectFile"));
        chooser.setFileFilter(new AtmFileFilter());
        chooser.setLocationProvider(new DefaultFileChooserAccessory());
    }

    /**
     * Shows the dialog.
     * @return the selected file
     */
    public File showDialog() {
        if (!initialized) {
            final boolean useRootDirectory = app.getSettings().getBoolean("UseRootDirectory");
            final List<File> files = app.getRecentFiles().getFiles("AtmFile");
            if (!files.isEmpty()) {
                chooser.setSelectedFile(files.get(0));
            }
            else {
                if (useRootDirectory && DEFAULT_FILE.isDirectory()) {
                    chooser.setCurrentDirectory(DEFAULT_FILE);
                }
                else if (AppEnvironment.getDocumentsDir().isDirectory()) {
                    chooser.setCurrentDirectory(AppEnvironment.getDocumentsDir());
                }
                else {
                    chooser.setCurrentDirectory(Platform.getHomeDirectory());
                }
            }
            initialized = true;
        }
        chooser.setVisible(true);
        return chooser.getSelectedFile();
    }

}
