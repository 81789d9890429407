/*
 * Opens a chooser limited to html files, starting in the miscellaneous folder of the family tree,
 * and returns the selected file. The chooser is built once. Its location provider and current
 * directory are reset only when the miscellaneous folder differs from the one last used, so a
 * changed folder is picked up on the next call.
 */
package nl.oblano.atm.filechooser;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.InclusionFilter;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.messages.Literals;

/**
 * Dialog window for selecting a file in the html folder.
 */

public final class FolderChooser {

    private final FileChooserDialog chooser;
    private final FamilyTreeFolders folders;
    private File folder;

    public FolderChooser(final MainWindow app) {

        this.folders = app.getFileHandler().getFolders();

        this.chooser = new FileChooserDialog(app, Literals.literal("Title|SelectFile"));
        this.chooser.setFileFilter(new HtmlFileFilter());

    }

    public File chooseFile() {

        if(this.folder == null || !this.folder.equals(this.folders.getMiscellaneousFolder())) {

            this.folder = this.folders.getMiscellaneousFolder();

            this.chooser.setLocationProvider(new InclusionFilter(this.folder));
            this.chooser.setCurrentDirectory(this.folder);

        }

        this.chooser.setVisible(true);

        return this.chooser.getSelectedFile();

    }

}
