/*
 * Opens a chooser for a GEDCOM file to import, filtered to GEDCOM files. On the first call it
 * preselects the most recent import file; without one it starts in the documents folder, or in the
 * home folder when that is missing. Later calls leave the chooser where it was, and the method
 * returns whatever the chooser holds as its selected file.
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
 * Class that brings up a dialog to open a GEDCOM file.
 */
public final class GedcomImportChooser {

    private final FileChooserDialog chooser;

    private final MainWindow app;

    /**
     * Set after the first showDialog, so the start location is chosen only once for each instance.
     */
    private boolean initialized;

    /**
     * Creates a new instance.
     * @param app the main application
     */
    public GedcomImportChooser(final MainWindow app) {
        this.app = app;
        chooser = new FileChooserDialog(app, Literals.literal("Title|SelectFile"));
        chooser.setFileFilter(new GedcomFileFilter());
        chooser.setLocationProvider(new DefaultFileChooserAccessory());
    }

    /**
     * Shows the dialog.
     * @return the selected GEDCOM file
     */
    public File showDialog() {
        if (!initialized) {
            final List<File> files = app.getRecentFiles().getFiles("GedcomImportFile");
            if (!files.isEmpty()) {
                chooser.setSelectedFile(files.get(0));
            }
            else if (AppEnvironment.getDocumentsDir().isDirectory()) {
                chooser.setCurrentDirectory(AppEnvironment.getDocumentsDir());
            }
            else {
                chooser.setCurrentDirectory(Platform.getHomeDirectory());
            }
            initialized = true;
        }
        chooser.setVisible(true);
        return chooser.getSelectedFile();
    }

}
