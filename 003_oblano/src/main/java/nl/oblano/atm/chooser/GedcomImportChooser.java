/*
 * Shows an open dialog filtered to GEDCOM files for choosing an import file. Only on the first
 * call, chooseGedcomImport preselects the most recent import file, or else starts in the documents
 * or home directory. Later calls reopen the dialog where the user left it; the initialized flag
 * tracks this.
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
 * Dialog to open a GEDCOM import file.
 */

public final class GedcomImportChooser {

    private final FileChooserDialog chooser;
    private final MainWindow application;
    /**
     * Set after the first call, so the start position is computed only once per instance.
     */
    private boolean initialized;


    /**
     * Creates a new dialog.
     * @param application the main window
     */
    public GedcomImportChooser(final MainWindow application) {

        this.application = application;

        chooser = new FileChooserDialog(application, TextKeys.keyOf("Title|SelectFile"));
        chooser.setFileFilter(new GedcomFileFilter());
        chooser.initialize(new StartLocation());

    }


    /**
     * Shows the file chooser.
     *
     * @return the chosen file
     */
    public File chooseGedcomImport() {

        if (!initialized) {
            final List<File> fileList = application.getFileStore().getRecentFiles("GedcomImportFile");
            if (!fileList.isEmpty()) {
                chooser.setSelectedFile(fileList.get(0));
            } else {
                if (AppPaths.getDocumentsDirectory().isDirectory()) {
                    chooser.setCurrentDirectory(AppPaths.getDocumentsDirectory());
                } else {
                    chooser.setCurrentDirectory(Environment.getHomeDirectory());
                }
            }
            initialized = true;
        }

        chooser.setVisible(true);

        return chooser.getSelectedFile();

    }

}
