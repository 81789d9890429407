/*
 * Picks the target file for a GEDCOM export and proposes a name built from the project and today's
 * date. chooseGedcomExport first settles the parent folder, then the proposed name. It then loops
 * over the save dialog until the user cancels or chooses a file that either does not exist yet or
 * whose overwrite is confirmed. Any returned file ends in ".ged".
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.core.Environment;
import nl.oblano.text.TextKeys;

/**
 * Dialog to save a GEDCOM export file.
 */

public final class GedcomExportChooser {

    private static final File defaultDirectory = AppPaths.getGedcomDirectory();
    /**
     * Year-month-day pattern with zero-padded month and day; it gives the date part of the
     * proposed file name.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final FileChooserDialog chooser;
    private final MainWindow application;


    /**
     * Creates a new dialog.
     * @param application the main window
     */
    public GedcomExportChooser(final MainWindow application) {

        this.application = application;

        chooser = new FileChooserDialog(
                application, FileChooserDialog.DialogType.SAVE, TextKeys.keyOf("Title|SelectFile"));
        chooser.setApproveButtonText(TextKeys.keyOf("Button|Select"));
        chooser.setNewFolderEnabled(true);
        chooser.setFileFilter(new GedcomFileFilter());
        chooser.initialize(new StartLocation());

    }


    /**
     * Shows the file chooser.
     *
     * @return the chosen file or <code>null</code> if cancelled
     */
    public File chooseGedcomExport() {

        final boolean useRoot = application.getOptions().getBoolean("UseRootDirectory");
        final File parent;
        // Folder order: the folder of the most recent GEDCOM export; then the GEDCOM directory,
        // only when the "UseRootDirectory" option is set and that directory exists; then the
        // documents directory if it exists; else the home directory.
        final List<File> fileList = application.getFileStore().getRecentFiles("GedcomExportFile");
        if (!fileList.isEmpty()) {
            parent = fileList.get(0).getParentFile();
        } else if (useRoot && defaultDirectory.isDirectory()) {
            parent = defaultDirectory;
        } else if (AppPaths.getDocumentsDirectory().isDirectory()) {
            parent = AppPaths.getDocumentsDirectory();
        } else {
            parent = Environment.getHomeDirectory();
        }

        // Without a project name, the project file's name minus a trailing ".atm" is used. For
        // example, a project stored as Family.atm proposes "Family <date>.ged".
        String name = application.getProject().getName();
        if (name == null) {
            final File dataFile = application.getProject().getFile();
            if (dataFile == null) {
                name = null;
            } else {
                name = dataFile.getName();
                if (name.endsWith(".atm")) {
                    name = name.substring(0, name.length() - ".atm".length());
                }
            }
        }

        // With no name at all, the dialog just opens in the chosen folder with nothing
        // preselected.
        if (name != null) {
            chooser.setSelectedFile(buildExportFile(parent, name));
        } else {
            chooser.setCurrentDirectory(parent);
        }

        File result;

        // The loop repeats only when the file exists and Dialogs.confirmFile returns false, so a
        // declined overwrite reopens the dialog.
        do {
            chooser.setVisible(true);
            if (chooser.isCancelled()) {
                return null;
            }
            result = chooser.getSelectedFile();
            // A name without the exact suffix ".ged" gets it appended in the same folder; for
            // example, "tree" becomes "tree.ged". The existence check then applies to the suffixed
            // name.
            if (!result.getName().endsWith(".ged")) {
                result = new File(result.getParentFile(), result.getName() + ".ged");
            }
        } while (result.exists() && !Dialogs.confirmFile(application, result));

        return result;

    }


    /**
     * Joins the name, a space, today's date from dateFormat and ".ged" inside parent. For example,
     * name "Family" gives "Family <yyyy-MM-dd>.ged".
     */
    private static File buildExportFile(final File parent, final String name) {

        final String fileName = name + " " + dateFormat.format(new Date()) + ".ged";
        return new File(parent, fileName);

    }

}
