/*
 * Lets the user pick one or more picture files from the family tree's inbox folder, listing
 * directories and files whose names end in one of the image extensions. showDialog reconfigures
 * the chooser only when the remembered folder is unset, differs from the current inbox, or is no
 * longer a directory. Before that the family tree has to be set up; if setup fails, the remembered
 * folder is cleared so the next call tries again, and an empty list is returned.
 */
package nl.oblano.atm.filechooser;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.InclusionFilter;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.AtmDialog;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

/**
 * Class that brings up a dialog to select external files.
 */
public final class ConnectFileChooser {

    private final FileChooserDialog chooser;

    private final MainWindow app;

    private final FamilyTreeFolders folders;

    /**
     * Inbox folder the chooser was last pointed at; null until the first successful setup, or
     * after a setup fails.
     */
    private File currentDirectory;

    /**
     * Creates a new instance.
     * @param dialog the parent dialog
     */
    public ConnectFileChooser(final AtmDialog dialog) {
        this.app = dialog.getApp();
        folders = app.getFileHandler().getFolders();
        chooser = new FileChooserDialog(dialog, Literals.literal("Title|ConnectFile"));
        chooser.setApproveText(Literals.literal("Button|Connect"));
        chooser.setDetailsView(true);
    }

    /**
     * Shows the dialog.
     * @return the selected files
     */
    public List<File> showDialog() {
        if (currentDirectory == null
                || !currentDirectory.equals(folders.getInboxFolder())
                || !currentDirectory.isDirectory()) {
            if (!app.getFileHandler().getFolderManager().setUpFamilyTree()) {
                currentDirectory = null;
                return Collections.emptyList();
            }
            currentDirectory = folders.getInboxFolder();
            chooser.setFileFilter(new PictureFileFilter());
            chooser.setLocationProvider(new InclusionFilter(currentDirectory));
            chooser.setCurrentDirectory(currentDirectory);
        }
        // Editing in the main window is switched off while the chooser is open and switched back
        // on once it closes.
        app.setEditingEnabled(false);
        chooser.setVisible(true);
        app.setEditingEnabled(true);
        return chooser.getSelectedFiles();
    }

    private static class PictureFileFilter extends FileFilter {

        @Override
        public boolean accept(final File file) {
            // Directories are always accepted so the user can move through them.
            if (file.isDirectory()) {
                return true;
            }
            String fileName = file.getName().toLowerCase();
            for (String ext: AtmConstants.imageExtensionsWithJp2) {
                // The extensions are lower case, so the lower-cased name matches in any case.
                if (fileName.endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            return Messages.getText("File|Filter|Picture");
        }

    }

}
