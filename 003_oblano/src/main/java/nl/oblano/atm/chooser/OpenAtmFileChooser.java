/*
 * Shows an open dialog filtered to .atm data files. On the first call, chooseFile preselects the
 * most recent .atm file. Failing that, it starts in the data directory (when the
 * "UseRootDirectory" option is on and that directory exists), then the documents directory if it
 * exists, else the home directory. The initialized flag keeps later calls from resetting the
 * position the user last browsed to.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.util.List;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.core.Environment;
import nl.oblano.text.TextKeys;

/**
 * Dialog to open an .atm data file.
 */

public final class OpenAtmFileChooser {

    /**
     * Resolved once, when the class is loaded, rather than on each call.
     */
    private static final File defaultDirectory = AppPaths.getDataDirectory();

    private final FileChooserDialog chooser;
    private final MainWindow application;

    /**
     * Set after the first call, so the start position is chosen only once per instance.
     */
    private boolean initialized;


    /**
     * Creates a new dialog.
     * @param application the main window
     */
    public OpenAtmFileChooser(final MainWindow application) {

        this.application = application;

        chooser = new FileChooserDialog(application, TextKeys.keyOf("Title|SelectFile"));
        chooser.setFileFilter(new AtmFileFilter());
        chooser.initialize(new StartLocation());

    }


    /**
     * Shows the file chooser.
     *
     * @return the chosen file
     */
    public File chooseFile() {

        if (!initialized) {

            final boolean useRoot = application.getOptions().getBoolean("UseRootDirectory");
            final List<File> fileList = application.getFileStore().getRecentFiles("AtmFile");
            if (!fileList.isEmpty()) {
                chooser.setSelectedFile(fileList.get(0));
            } else if (useRoot && defaultDirectory.isDirectory()) {
                chooser.setCurrentDirectory(defaultDirectory);
            } else if (AppPaths.getDocumentsDirectory().isDirectory()) {
                chooser.setCurrentDirectory(AppPaths.getDocumentsDirectory());
            } else {
                chooser.setCurrentDirectory(Environment.getHomeDirectory());
            }

            initialized = true;

        }

        chooser.setVisible(true);

        return chooser.getSelectedFile();

    }

}
