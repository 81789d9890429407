/*
 * Asks where to save an .atm data file and proposes the project name in a likely folder. Each call
 * to chooseSaveFile recomputes the folder: the folder of the most recent .atm file first, then the
 * data directory when the "UseRootDirectory" option is on and that directory exists, then
 * documents, then home. When the project has a name it preselects "<project name>.atm" there, then
 * loops until the user cancels or picks an acceptable file.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.util.List;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.core.Environment;
import nl.oblano.text.TextKeys;

/**
 * Dialog to save an .atm data file.
 */

public final class SaveAtmFileChooser {

    private static final File defaultDirectory = AppPaths.getDataDirectory();

    private final FileChooserDialog chooser;
    private final MainWindow application;


    /**
     * Creates a new dialog.
     *
     * @param application the main window
     */
    public SaveAtmFileChooser(final MainWindow application) {

        this.application = application;

        chooser = new FileChooserDialog(
                application, FileChooserDialog.DialogType.SAVE, TextKeys.keyOf("Title|SelectFile"));
        chooser.setNewFolderEnabled(true);
        chooser.setFileFilter(new AtmFileFilter());
        chooser.initialize(new StartLocation());

    }


    /**
     * Shows the file chooser.
     *
     * @return the chosen file or <code>null</code> if cancelled
     */
    public File chooseSaveFile() {

        final boolean useRoot = application.getOptions().getBoolean("UseRootDirectory");
        final File parent;
        final List<File> fileList = application.getFileStore().getRecentFiles("AtmFile");
        if (!fileList.isEmpty()) {
            parent = fileList.get(0).getParentFile();
        } else if (useRoot && defaultDirectory.isDirectory()) {
            parent = defaultDirectory;
        } else if (AppPaths.getDocumentsDirectory().isDirectory()) {
            parent = AppPaths.getDocumentsDirectory();
        } else {
            parent = Environment.getHomeDirectory();
        }

        // Without a project name nothing is preselected, and the dialog simply opens in the chosen
        // folder.
        final String name = application.getProject().getName();
        if (name != null) {
            chooser.setSelectedFile(new File(parent, name + ".atm"));
        } else {
            chooser.setCurrentDirectory(parent);
        }

        do {
            chooser.setVisible(true);
            if (chooser.isCancelled()) {
                return null;
            }
            File result = chooser.getSelectedFile();
            // Ensures the suffix; for example, "family" becomes "family.atm". The existence check
            // below applies to the suffixed name.
            if (!result.getName().endsWith(".atm")) {
                result = new File(result.getParentFile(), result.getName() + ".atm");
            }
            // An existing file is returned only after Dialogs.confirmFile approves it; otherwise
            // the dialog reopens.
            if (!result.exists() || Dialogs.confirmFile(application, result)) {
                return result;
            }
        } while (true);

    }

}
