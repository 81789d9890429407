/*
 * Asks for a save location for an html file in the miscellaneous folder. It adds the .html
 * extension when it is missing and asks before an existing file is replaced. One save dialog is
 * reused, and it is pointed at a new folder only when the miscellaneous folder has changed since
 * the last call.
 */
package nl.oblano.atm.filechooser;

import java.io.File;
import java.util.Locale;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.InclusionFilter;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.messages.Literals;

/**
 * Dialog window for saving html files.
 */

public final class HtmlSaveChooser {

    private final FileChooserDialog chooser;
    private final MainWindow app;
    private final FamilyTreeFolders folders;
    private File folder;

    public HtmlSaveChooser(final MainWindow app) {

        this.app = app;

        this.folders = app.getFileHandler().getFolders();

        this.chooser = new FileChooserDialog(app, FileChooserDialog.DialogType.SAVE,
                Literals.literal("Title|SelectFile"));

        this.chooser.setFileFilter(new HtmlFileFilter());

    }

    public File chooseFile() {

        if(this.folder == null || !this.folder.equals(this.folders.getMiscellaneousFolder())) {

            this.folder = this.folders.getMiscellaneousFolder();

            this.chooser.setLocationProvider(new InclusionFilter(this.folder));
            this.chooser.setCurrentDirectory(this.folder);

        }

        File selected;

        // The dialog is shown again each time the chosen file exists and the user declines to
        // replace it; cancelling in any round returns null.
        do {

            this.chooser.setVisible(true);

            if(this.chooser.isCancelled()) {
                return null;
            }

            selected = this.chooser.getSelectedFile();

            // The test uses lower case with Locale.ROOT, so page.HTML is kept as is, while
            // page.htm becomes page.htm.html.
            if(!selected.getName().toLowerCase(Locale.ROOT).endsWith(".html")) {
                selected = new File(selected.getParentFile(), selected.getName() + ".html");
            }

        } while(selected.exists() && !MessageDialogs.confirmFile(this.app, selected));

        return selected;

    }

}
