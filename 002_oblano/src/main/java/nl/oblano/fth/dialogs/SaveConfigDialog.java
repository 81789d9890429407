/*
 * Asks the user where to save a site configuration with the .fth extension. It proposes a dated
 * default name and confirms before an existing file is overwritten.
 */
package nl.oblano.fth.dialogs;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.filechooser.FileNameExtensionFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;

/**
 * Site save dialog.
 */
public final class SaveConfigDialog {

    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final MainWindow parent;
    private final FileChooserDialog dialog;

    public SaveConfigDialog(final MainWindow parent) {
        this.parent = parent;
        this.dialog = new FileChooserDialog(
                parent, FileChooserDialog.DialogType.SAVE, Literals.literal("Title|SelectFile"));
        this.dialog.setNewFolderEnabled(true);
        this.dialog.setLocationProvider(new SiteFileFilter());
        this.dialog.setFileFilter(new FileNameExtensionFilter("*.fth", "fth"));
    }

    public File selectSaveFile() {
        // The proposed name embeds the current date in yyyy-MM-dd form and is set once, before the
        // loop.
        this.dialog.setSelectedFile(new File("SiteConfiguration " + dateFormat.format(new Date()) + ".fth"));
        File file;
        // Loops until a name is accepted, and cancelling returns null. A name not ending in .fth
        // is rebuilt in the same folder from FileUtils.getBaseName plus .fth. An existing file is
        // kept only when MessageDialogs.confirmFile returns true; otherwise the dialog is shown
        // again.
        do {
            this.dialog.setVisible(true);
            if (this.dialog.isCancelled()) {
                return null;
            }
            file = this.dialog.getSelectedFile();
            if (!file.getName().endsWith(".fth")) {
                final String baseName = FileUtils.getBaseName(file) + ".fth";
                file = new File(file.getParentFile(), baseName);
            }
        } while (file.exists() && !MessageDialogs.confirmFile(this.parent, file));
        return file;
    }

}
