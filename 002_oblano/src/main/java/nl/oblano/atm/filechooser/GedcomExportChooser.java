/*
 * Asks for the file a GEDCOM export is written to and proposes a name made of the open tree's name
 * plus today's date. The start folder is the folder of the most recent export; without one, it is
 * the GEDCOM folder when UseRootDirectory is set and that folder exists, otherwise the documents
 * folder, otherwise home. The chosen name is forced to end in .ged. An existing file is returned
 * only when MessageDialogs.confirmFile returns true; otherwise the dialog reopens until a file is
 * accepted or the dialog is cancelled.
 */
package nl.oblano.atm.filechooser;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.messages.Literals;
import nl.oblano.util.Platform;

/**
 * Class to choose a GEDCOM file.
 */
public final class GedcomExportChooser {

    /**
     * Resolved once, when the class loads.
     */
    private static final File DEFAULT_DIRECTORY = AppEnvironment.getGedcomDir();

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private final FileChooserDialog chooser;

    private final MainWindow app;

    /**
     * Creates a new instance.
     * @param application the main application window
     */
    public GedcomExportChooser(final MainWindow application) {
        app = application;
        chooser = new FileChooserDialog(application, FileChooserDialog.DialogType.SAVE,
                Literals.literal("Title|SelectFile"));
        chooser.setApproveText(Literals.literal("Button|Select"));
        chooser.setNewFolderEnabled(true);
        chooser.setFileFilter(new GedcomFileFilter());
        chooser.setLocationProvider(new DefaultFileChooserAccessory());
    }

    /**
     * Shows the dialog.
     * @return the new GEDCOM file or null if the dialog was cancelled
     */
    public File showDialog() {
        final boolean useRootDirectory = app.getSettings().getBoolean("UseRootDirectory");
        final List<File> files = app.getRecentFiles().getFiles("GedcomExportFile");
        final File parentFile;
        if (!files.isEmpty()) {
            parentFile = files.get(0).getParentFile();
        }
        else {
            if (useRootDirectory && DEFAULT_DIRECTORY.isDirectory()) {
                parentFile = DEFAULT_DIRECTORY;
            }
            else {
                if (AppEnvironment.getDocumentsDir().isDirectory()) {
                    parentFile = AppEnvironment.getDocumentsDir();
                }
                else {
                    parentFile = Platform.getHomeDirectory();
                }
            }
        }
        // Without a title, the open document's file name is used with a trailing .atm removed, so
        // tree.atm gives tree. With neither a title nor a file, no name is proposed and the
        // chooser just opens in the start folder.
        String baseName = app.getDocument().getTitle();
        if (baseName == null) {
            File file = app.getDocument().getFile();
            if (file != null) {
                baseName = file.getName();
                if (baseName.endsWith(".atm")) {
                    baseName = baseName.substring(0, baseName.length() - ".atm".length());
                }
            }
        }
        if (baseName != null) {
            chooser.setSelectedFile(datedFile(parentFile, baseName));
        }
        else {
            chooser.setCurrentDirectory(parentFile);
        }
        while (true) {
            chooser.setVisible(true);
            if (chooser.isCancelled()) {
                return null;
            }
            File file = chooser.getSelectedFile();
            // Case is ignored, so data.GED is kept as it is, while data becomes data.ged in the
            // same folder.
            if (!file.getName().toLowerCase().endsWith(".ged")) {
                file = new File(file.getParentFile(), file.getName() + ".ged");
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

    /**
     * Example: the title Smith gives Smith, a space, the current date in yyyy-MM-dd form, then
     * .ged.
     */
    private static File datedFile(final File dir, final String title) {
        return new File(dir, title + " " + DATE_FORMAT.format(new Date()) + ".ged");
    }

}
