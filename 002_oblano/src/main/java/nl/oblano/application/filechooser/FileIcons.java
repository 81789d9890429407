package nl.oblano.application.filechooser;

import java.io.File;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Helper class for the display of system icons.
 */
public final class FileIcons {

    /**
     * The icons below are read once, at class load, from the look and feel installed at that time;
     * a later look-and-feel change is not reflected here.
     */
    private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    private static final Icon directoryIcon = UIManager.getIcon("FileView.directoryIcon");
    private static final Icon fileIcon = UIManager.getIcon("FileView.fileIcon");

    private static final Icon computerIcon = UIManager.getIcon("FileView.computerIcon");
    private static final Icon driveIcon = UIManager.getIcon("FileView.hardDriveIcon");
    private static final Icon floppyDriveIcon = UIManager.getIcon("FileView.floppyDriveIcon");

    /**
     * Returns the display name of the given file.
     */
    public static String getDisplayName(final File file) {
        return fileSystemView.getSystemDisplayName(file);
    }

    /**
     * Returns the icon for the given file.
     * @param file a file
     * @return the system icon for the given file
     */
    public static Icon getIcon(final File file) {
        // Checks go from most to least specific: a floppy before any drive, and drives and the
        // computer node before the plain directory test, since those may also report as
        // directories.
        if (fileSystemView.isFloppyDrive(file)) {
            return floppyDriveIcon;
        } else if (fileSystemView.isDrive(file)) {
            return driveIcon;
        } else if (fileSystemView.isComputerNode(file)) {
            return computerIcon;
        } else if (file.isDirectory()) {
            return directoryIcon;
        } else {
            return fileIcon;
        }
    }

}
