/*
 * Asks for a png file to save an image to. It starts in the folder recorded under ImageFile in
 * recent files, if there is one, and new folders can be created in the dialog. The name gets .png
 * appended when it lacks that ending, and an existing file is returned only after the user agrees
 * to replace it.
 */
package nl.oblano.atm.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

/**
 * Dialog window for saving png files.
 */

public final class PngSaveChooser {

    private final FileChooserDialog chooser;
    private final MainWindow app;

    public PngSaveChooser(final MainWindow app) {

        this.app = app;

        this.chooser = new FileChooserDialog(app,
                FileChooserDialog.DialogType.SAVE,
                Literals.literal("Title|SelectFile"));

        this.chooser.setNewFolderEnabled(true);
        this.chooser.setFileFilter(new PngFilter());
        this.chooser.setLocationProvider(new DefaultFileChooserAccessory());

        // When no ImageFile folder has been recorded, the chooser keeps its default directory.
        final File file = app.getRecentFiles().getFolder("ImageFile");
        if(file != null) {
            this.chooser.setCurrentDirectory(file);
        }

    }

    public File chooseFile() {

        File file;

        // The dialog reopens each time the user refuses to overwrite an existing file; cancelling
        // in any round returns null.
        do {

            this.chooser.setVisible(true);

            if(this.chooser.isCancelled()) {
                return null;
            }

            file = this.chooser.getSelectedFile();

            // For example, chart becomes chart.png, while Chart.PNG is kept unchanged.
            if(!file.getName().toLowerCase().endsWith(".png")) {
                file = new File(file.getParentFile(), file.getName() + ".png");
            }

        } while(file.exists() && !MessageDialogs.confirmFile(this.app, file));

        return file;

    }

    private static class PngFilter extends FileFilter {

        @Override
        public boolean accept(final File file) {

            // Directories are always accepted so the user can move into them.
            return file.isDirectory() || file.getName().toLowerCase().endsWith(".png");

        }

        @Override
        public String getDescription() {

            return Messages.getText("File|Filter|Png");

        }

    }

}
