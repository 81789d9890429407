/*
 * Wraps a file chooser for picking a file, with its locations supplied by SiteFileFilter.
 */
package nl.oblano.fth.dialogs;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.fth.MainWindow;
import nl.oblano.messages.Literals;

/**
 * File open dialog.
 */
public final class FileOpenDialog {

    private final FileChooserDialog dialog;

    public FileOpenDialog(final MainWindow mainWindow) {
        dialog = new FileChooserDialog(mainWindow, Literals.literal("Title|SelectFile"));
        dialog.setLocationProvider(new SiteFileFilter());
    }

    /**
     * Shows the dialog, then returns the file the dialog reports as selected once setVisible
     * returns.
     */
    public File selectFile() {
        dialog.setVisible(true);
        return dialog.getSelectedFile();
    }

}
