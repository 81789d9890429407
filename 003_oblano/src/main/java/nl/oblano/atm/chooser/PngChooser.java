/*
 * Asks for a file to save a PNG image to, starting in the folder stored under "ImageFile" when one
 * exists. choosePngFile loops over the save dialog and appends ".png" when it is missing. The loop
 * ends when the user cancels, or picks a file that does not exist yet or whose overwrite
 * Dialogs.confirmFile approves.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

/**
 * Dialog to save a PNG file.
 */

public final class PngChooser {

    private final FileChooserDialog chooser;
    private final MainWindow application;


    /**
     * Creates a new dialog.
     *
     * @param application the main window
     */
    public PngChooser(final MainWindow application) {

        this.application = application;

        chooser = new FileChooserDialog(
                application, FileChooserDialog.DialogType.SAVE, TextKeys.keyOf("Title|SelectFile"));
        chooser.setNewFolderEnabled(true);
        chooser.setFileFilter(new PngFileFilter());
        chooser.initialize(new StartLocation());

        // When nothing is stored this is null and the StartLocation start folder stays.
        final File imageFile = application.getFileStore().getLastFile("ImageFile");
        if (imageFile != null) {
            chooser.setCurrentDirectory(imageFile);
        }

    }


    /**
     * Shows the file chooser.
     *
     * @return the chosen file or <code>null</code> if cancelled
     */
    public File choosePngFile() {

        do {

            chooser.setVisible(true);

            if (chooser.isCancelled()) {
                return null;
            }

            File result = chooser.getSelectedFile();
            // For example, a typed name "chart" becomes "chart.png" in the same folder; the suffix
            // test is case-sensitive.
            if (!result.getName().endsWith(".png")) {
                result = new File(result.getParentFile(), result.getName() + ".png");
            }

            // A declined overwrite confirmation falls through and reopens the dialog.
            if (!result.exists() || Dialogs.confirmFile(application, result)) {
                return result;
            }

        } while (true);

    }


    /**
     * Accepts directories, so the user can navigate, and files ending in .png in any letter case.
     */
    private static class PngFileFilter extends FileFilter {

        @Override
        public boolean accept(final File file) {

            return file.isDirectory() || file.getName().toLowerCase().endsWith(".png");

        }


        @Override
        public String getDescription() {

            return Messages.translate("File|Filter|Png");

        }

    }

}
