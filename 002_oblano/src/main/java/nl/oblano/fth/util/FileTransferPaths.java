package nl.oblano.fth.util;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import nl.oblano.util.AppPaths;
import nl.oblano.util.AppRegistry;
import nl.oblano.util.Platform;

/**
 * Contains the paths that the application uses.
 */
public final class FileTransferPaths extends AppPaths {

    public static File getDataFolder() {
        return getAppDirectory("FileTransferHandler");
    }


    public static File getCacheFolder() {
        return getConfigDirectory("FileTransferHandler");
    }


    public static File getTempFolder() {
        return getDataFile("FileTransferHandler");
    }


    public static File getLogFolder() {
        return getLogFile("FileTransferHandler");
    }


    public static File getBackupFolder() {
        return getLicenseFile("FileTransferHandler");
    }


    /**
     * Gets the file containing the site configurations.
     */
    public static File getSiteConfigFile() {
        // Resolved from AppRegistry's data directory, not from getDataFolder().
        return new File(AppRegistry.getDataDirectory(), "SiteConfiguration.fth");
    }


    public static File getDefaultFolder() {
        File file = FileSystemView.getFileSystemView().getDefaultDirectory();
        // Falls back to the home directory when the platform default is not an existing directory.
        if (!file.isDirectory()) {
            file = Platform.getHomeDirectory();
        }
        return file;
    }


    /**
     * It returns true if the role system property is set to developer.
     *
     * @return a boolean
     */
    public static boolean isDeveloper() {
        final String role = System.getProperty("role");
        // The comparison ignores case, and an unset property counts as not a developer.
        return role != null && role.equalsIgnoreCase("developer");
    }


    /**
     * It returns true if the role system property is set to tester or developer.
     *
     * @return a boolean
     */
    public static boolean isTester() {
        // A developer always counts as a tester.
        if (isDeveloper()) {
            return true;
        }
        final String role = System.getProperty("role");
        return role != null && role.equalsIgnoreCase("tester");
    }

}
