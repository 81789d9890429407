/*
 * Lets the user pick source documents to connect, limited to the pictures folder of the family
 * tree and everything below it. Each call first checks that the remembered tree folder is
 * unchanged and still a directory. If not, it runs the family tree set-up and points the filter,
 * location provider and start directory at the pictures folder again. Main-window editing is off
 * while the dialog is shown. A selection of several files is refused when any of them is a pdf or
 * html file.
 */
package nl.oblano.atm.filechooser;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.InclusionFilter;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

/**
 * Dialog window for loading source files.
 */

public final class SourceFileChooser {

    private final FileChooserDialog chooser;
    private final MainWindow app;
    private final FamilyTreeFolders folders;
    private File folder;

    public SourceFileChooser(final MainWindow app) {

        this.app = app;

        this.folders = app.getFileHandler().getFolders();

        this.chooser = new FileChooserDialog(app, Literals.literal("Title|ConnectFile"));
        this.chooser.setApproveText(Literals.literal("Button|Connect"));
        this.chooser.setDetailsView(true);

    }

    public List<File> chooseFiles() {

        if(this.folder == null ||
                !this.folder.equals(this.folders.getFamilyTreeFolder()) ||
                !this.folder.isDirectory()) {

            // When the folder check fails, folder is cleared so the next call checks again, and an
            // empty list is returned without showing the dialog.
            if(!this.app.getFileHandler().getFolderManager().setUpFamilyTree()) {
                this.folder = null;
                return Collections.emptyList();
            }

            // Remembered only after a successful set-up, so later calls skip the rebuild while the
            // tree folder stays the same and still exists.
            this.folder = this.folders.getFamilyTreeFolder();

            // Sources are rooted in the pictures folder as well, not in the tree folder itself.
            final File root = this.folders.getPicturesFolder();
            this.chooser.setFileFilter(new SourceFileFilter(root));
            this.chooser.setLocationProvider(new InclusionFilter(root));

            this.chooser.setCurrentDirectory(root);

        }

        // Editing is turned off just while the dialog is visible and turned back on before the
        // selection is checked.
        this.app.setEditingEnabled(false);

        this.chooser.setVisible(true);

        this.app.setEditingEnabled(true);

        final List<File> list = this.chooser.getSelectedFiles();

        // Pdf and html files can only be connected on their own
        if(list.size() > 1) {
            // One such file is enough to show a warning and drop the whole selection. For example,
            // a.jpg with b.pdf gives an empty list, while b.pdf alone passes because the check
            // needs more than one file.
            for(final File selectedFile : list) {
                final String name = selectedFile.getName().toLowerCase();
                if(name.endsWith(".pdf") || name.endsWith(".html") || name.endsWith(".htm")) {
                    MessageDialogs.showWarning(this.app, Literals.literal("Msg|FileTypeCannotBeCombined"));
                    return Collections.emptyList();
                }
            }
        }

        return list;

    }

    private static class SourceFileFilter extends FileFilter {

        private final File root;

        SourceFileFilter(final File root) {

            super();

            this.root = root;

        }

        @Override
        public boolean accept(final File file) {

            // A directory passes only if it is the root or lies below it, which keeps browsing
            // inside the pictures folder.
            if(file.isDirectory()) {
                return acceptDirectory(file);
            }

            // The name is lower-cased, so the check ignores case for the lower-case entries in the
            // document extension list.
            final String name = file.getName().toLowerCase();
            for(final String extension : AtmConstants.documentExtensions) {
                if(name.endsWith(extension)) {
                    return true;
                }
            }

            return false;

        }

        @Override
        public String getDescription() {

            return Messages.getText("File|Filter|Source");

        }

        private boolean acceptDirectory(final File file) {

            return file.equals(this.root) || isInside(file);

        }

        private boolean isInside(final File file) {

            return FileUtils.isDescendant(this.root, file);

        }

    }

}
