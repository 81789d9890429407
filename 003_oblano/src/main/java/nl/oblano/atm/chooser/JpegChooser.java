/*
 * Lets the user pick one JPEG image from within the family folder reported by ExportFolders. The
 * dialog is re-pointed (filter, root location and current directory) only when the family folder
 * differs from the one stored in currentDirectory. No dialog is shown when that folder does not
 * exist.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.components.icons.DirectoryLocation;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

/**
 * Dialog to select a single file.
 */

public final class JpegChooser {

    private final FileChooserDialog chooser;
    private final ExportFolders locations;

    /**
     * The family folder the dialog was last set up for; null before the first call.
     */
    private File currentDirectory;


    public JpegChooser(final MainWindow window) {

        this.locations = window.getFamilyTreeController().getExportFolders();

        chooser = new FileChooserDialog(window, TextKeys.keyOf("Title|SelectFile"));

    }


    public File chooseImage() {

        if (currentDirectory == null || !currentDirectory.equals(locations.getFamilyFolder())) {
            currentDirectory = locations.getFamilyFolder();
            chooser.setFileFilter(new JpegFileFilter(locations));
            chooser.initialize(new DirectoryLocation(currentDirectory));
            chooser.setCurrentDirectory(currentDirectory);
        }

        // Returns null without showing the dialog when the family folder is not an existing
        // directory.
        if (!currentDirectory.isDirectory()) {
            return null;
        }

        chooser.setVisible(true);
        return chooser.getSelectedFile();

    }


    /**
     * Lets through directories other than the eight excluded export folders. It also lets through
     * files ending in .jpg, .jpeg or .jp2 in any letter case.
     */
    private static class JpegFileFilter extends FileFilter {

        private final List<File> excludedFolders;

        JpegFileFilter(final ExportFolders locations) {
            excludedFolders = new ArrayList<>();
            excludedFolders.add(locations.getTemplatesFolder());
            excludedFolders.add(locations.getUnusedFolder());
            excludedFolders.add(locations.getPersonsFolder());
            excludedFolders.add(locations.getAncestorsFolder());
            excludedFolders.add(locations.getIndexFolder());
            excludedFolders.add(locations.getReportsFolder());
            excludedFolders.add(locations.getMiscellaneousFolder());
            excludedFolders.add(locations.getStyleFolder());
        }


        @Override
        public boolean accept(final File file) {
            // An excluded directory falls into the else branch and is judged by suffix. It shows
            // only if its own name ends in one of the image suffixes, so a folder such as the
            // index folder is normally hidden.
            if (file.isDirectory() && !excludedFolders.contains(file)) {
                return true;
            } else {
                final String name = file.getName().toLowerCase();
                return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".jp2");
            }
        }


        @Override
        public String getDescription() {
            return Messages.translate("File|Filter|Jpeg");
        }

    }

}
