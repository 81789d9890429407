/*
 * Lets the user pick a jpeg or jp2 image below the family tree folder. The filter, location
 * provider and start directory are rebuilt whenever the tree folder differs from the one last
 * used. No dialog is shown if that folder is not an existing directory. The nested filter shows
 * files by extension and leaves out a set of application folders when browsing.
 */
package nl.oblano.atm.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.InclusionFilter;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

/**
 * Dialog window for opening jpeg files.
 */

public final class JpegOpenChooser {

    private final FileChooserDialog chooser;
    private final FamilyTreeFolders folders;
    private File folder;

    public JpegOpenChooser(final MainWindow app) {

        this.folders = app.getFileHandler().getFolders();

        this.chooser = new FileChooserDialog(app, Literals.literal("Title|SelectFile"));

    }

    public File chooseFile() {

        if(this.folder == null || !this.folder.equals(this.folders.getFamilyTreeFolder())) {

            this.folder = this.folders.getFamilyTreeFolder();

            this.chooser.setFileFilter(new JpegFilter(this.folders));
            this.chooser.setLocationProvider(new InclusionFilter(this.folder));

            this.chooser.setCurrentDirectory(this.folder);

        }

        // Checked on every call, not only when the folder changes, so a folder removed after it
        // was set is caught; null then means no dialog was shown.
        if(!this.folder.isDirectory()) {
            return null;
        }

        this.chooser.setVisible(true);

        return this.chooser.getSelectedFile();

    }

    private static class JpegFilter extends FileFilter {

        /**
         * Membership uses File.equals, which compares path names, so a folder is excluded only
         * when written the same way as the stored path.
         */
        private final List<File> excludedFolders;

        JpegFilter(final FamilyTreeFolders folders) {

            super();

            this.excludedFolders = new ArrayList<>();
            this.excludedFolders.add(AppEnvironment.getDataDir());
            this.excludedFolders.add(AppEnvironment.getBackupDir());
            this.excludedFolders.add(folders.getReportsFolder());
            this.excludedFolders.add(AppEnvironment.getGedcomDir());
            this.excludedFolders.add(AppEnvironment.getGedcomDir());
            this.excludedFolders.add(folders.getOutputFolder());
            this.excludedFolders.add(folders.getTempFolder());

        }

        @Override
        public boolean accept(final File file) {

            // An excluded directory falls through to the name test below and is hidden unless its
            // name ends in an image extension.
            if(file.isDirectory() && !this.excludedFolders.contains(file)) {
                return true;
            }

            // Matching ignores case, so photo.JPG and scan.Jpeg both pass.
            final String name = file.getName().toLowerCase();
            return name.endsWith(".jpg") ||
                    name.endsWith(".jpeg") ||
                    name.endsWith(".jp2");

        }

        @Override
        public String getDescription() {

            return Messages.getText("File|Filter|Jpeg");

        }

    }

}
