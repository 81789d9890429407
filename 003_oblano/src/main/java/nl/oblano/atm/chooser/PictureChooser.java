/*
 * Lets the user select several picture files from the inbox folder in order to connect them; the
 * dialog opens on top of the calling BaseDialog. chooseFiles re-points the dialog only when the
 * remembered inbox folder changed, no longer exists, or was never set. It returns an empty list
 * when the inbox handler reports itself unavailable.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.components.icons.DirectoryLocation;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.atm.FileTypes;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialogs.BaseDialog;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

/**
 * Dialog to select picture files.
 */

public final class PictureChooser {

    private final FileChooserDialog chooser;
    private final MainWindow application;
    private final ExportFolders locations;

    /**
     * The inbox folder the dialog was last set up for. It is reset to null when the inbox is
     * unavailable, so the next call sets the dialog up again.
     */
    private File currentDirectory;


    public PictureChooser(final BaseDialog dialog) {

        application = dialog.getAtmWindow();
        locations = application.getFamilyTreeController().getExportFolders();

        chooser = new FileChooserDialog(dialog, TextKeys.keyOf("Title|ConnectFile"));
        chooser.setApproveButtonText(TextKeys.keyOf("Button|Connect"));
        chooser.setMultiSelectionEnabled(true);

    }


    public List<File> chooseFiles() {

        // Existence is part of this test, so an inbox folder that has vanished triggers a new
        // availability check before the dialog is shown.
        if (currentDirectory == null ||
                !currentDirectory.equals(locations.getInboxFolder()) ||
                !currentDirectory.isDirectory()) {
            if (!application.getFamilyTreeController().getInboxHandler().isAvailable()) {
                currentDirectory = null;
                return Collections.emptyList();
            } else {
                currentDirectory = locations.getInboxFolder();
                chooser.setFileFilter(new PictureFileFilter());
                chooser.initialize(new DirectoryLocation(currentDirectory));
                chooser.setCurrentDirectory(currentDirectory);
            }
        }

        // The main window's log menu is disabled while the dialog is open and enabled again once
        // setVisible returns.
        application.setLogMenuEnabled(false);
        chooser.setVisible(true);
        application.setLogMenuEnabled(true);

        return chooser.getSelectedFiles();

    }


    private static class PictureFileFilter extends FileFilter {

        @Override
        public boolean accept(final File file) {
            if (file.isDirectory()) {
                return true;
            } else {
                final String name = file.getName();
                // Matching against FileTools.PICTURE_EXTENSIONS is case-sensitive here, unlike the
                // other filters in this package, so the letter case must match the listed
                // extensions.
                for (final String extension: FileTypes.PICTURE_EXTENSIONS) {
                    if (name.endsWith(extension)) {
                        return true;
                    }
                }
                return false;
            }
        }


        @Override
        public String getDescription() {
            return Messages.translate("File|Filter|Picture");
        }

    }

}
