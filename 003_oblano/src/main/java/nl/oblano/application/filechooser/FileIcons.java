/*
 * Supplies the display name and icon for a file in a file chooser view. Names and the drive and
 * computer tests come from the platform FileSystemView, and the five icons are read once from the
 * look-and-feel's FileView entries when the class loads.
 */
package nl.oblano.application.filechooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public final class FileIcons {

    private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();
    private static final Icon directoryIcon = UIManager.getIcon("FileView.directoryIcon");
    private static final Icon fileIcon = UIManager.getIcon("FileView.fileIcon");
    private static final Icon computerIcon = UIManager.getIcon("FileView.computerIcon");
    private static final Icon hardDriveIcon = UIManager.getIcon("FileView.hardDriveIcon");
    private static final Icon floppyDriveIcon = UIManager.getIcon("FileView.floppyDriveIcon");

    public static String getDisplayName(final File file) {
        return fileSystemView.getSystemDisplayName(file);
    }

    /**
     * The tests run in a fixed order, so a floppy drive gets the floppy icon before the general
     * drive test is reached. Anything that is not a drive, a computer node or a directory falls
     * back to the plain file icon.
     */
    public static Icon getIcon(final File file) {
        if (fileSystemView.isFloppyDrive(file)) {
            return floppyDriveIcon;
        } else if (fileSystemView.isDrive(file)) {
            return hardDriveIcon;
        } else if (fileSystemView.isComputerNode(file)) {
            return computerIcon;
        } else if (file.isDirectory()) {
            return directoryIcon;
        } else {
            return fileIcon;
        }
    }

}
