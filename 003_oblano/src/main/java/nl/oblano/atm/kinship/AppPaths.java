package nl.oblano.atm.kinship;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import nl.oblano.application.data.Settings;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.CssFlavor;
import nl.oblano.atm.data.general.ScreenSize;
import nl.oblano.system.BaseSettings;
import nl.oblano.system.DeveloperCheck;
import nl.oblano.system.Environment;
import nl.oblano.system.Locales;

/**
 * This class enables to obtain the paths of several file system folders to be used by the program.
 */
public final class AppPaths extends BaseSettings {

    /**
     * Both dimensions must reach these values. A 1920x1000 screen is SMALL because its height is
     * under 1024.
     */
    private static final Dimension LARGE_SCREEN = new Dimension(1500, 1024);

    /**
     * Computed on first use and then kept for the lifetime of the JVM.
     */
    private static File documentsFolder;
    private static File appDataFolder;

    /**
     * Returns the path to the program specific configuration directory.
     *
     * @return the configuration folder
     */
    public static File getConfigFolder() {
        // Every program folder is resolved with this same name. Changing it in one place moves
        // only that folder.
        return getProgramConfigFolder(
                "AncestorTreeManager");
    }

    /**
     * Returns the path to the program specific cache directory.
     *
     * @return the cache folder
     */
    public static File getCacheFolder() {
        return getProgramCacheFolder(
                "AncestorTreeManager");
    }

    /**
     * Returns the path to the folder where the log files are stored.
     *
     * @return the log folder
     */
    public static File getLogFolder() {
        return getProgramLogFolder(
                "AncestorTreeManager");
    }

    /**
     * Returns the path to the program specific backup directory.
     *
     * @return the backup folder
     */
    public static File getBackupFolder() {
        return getProgramBackupFolder(
                "AncestorTreeManager");
    }

    /**
     * Returns the path to the recommended directory for exported files.
     *
     * @return the recommended directory for exported files
     */
    public static File getExportFolder() {
        return getProgramExportFolder(
                "AncestorTreeManager");
    }

    /**
     * Returns the path of the folder where the executable file
     * of the application is located.
     *
     * @return the application folder
     */
    public static File getAppFolder() {
        return getProgramFolder(
                "AncestorTreeManager");
    }

    /**
     * Returns the screen size class.
     *
     * @return the screen size class
     */
    public static ScreenSize getScreenSizeClass() {
        // Measures the default screen only, not any other attached screen.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (screenSize.width >= LARGE_SCREEN.width && screenSize.height >= LARGE_SCREEN.height) {
            return ScreenSize.LARGE;
        } else {
            return ScreenSize.SMALL;
        }
    }

    /**
     * Returns true if the model to be used is the Vosje model.
     *
     * @return true if the Vosje model has to be used, otherwise false
     */
    public static boolean isVosjeRole() {
        // Read from the "role" system property, e.g. a -Drole=plain launch option.
        String role = System.getProperty("role");
        if (role != null) {
            // "plain" turns the role off even in developer mode. Matching ignores case.
            if (role.equalsIgnoreCase("plain")) {
                return false;
            }
            // "vosje" is honoured only for this exact user name. For any other user it falls
            // through to the developer-mode check.
            if (role.equalsIgnoreCase("vosje") && Environment.getUserName().equals("someuser")) {
                return true;
            }
        }
        return DeveloperCheck.isDeveloperMode();
    }

    /**
     * Returns true if the tester model can be used.
     *
     * @return true if the tester model has to be used, otherwise false
     */
    public static boolean isTesterRole() {
        String role = System.getProperty("role");
        // The property wins. Otherwise a marker in the settings folder named "tester" or
        // "tester.txt" enables the role. It must be a regular file; a directory does not count.
        if (role != null && role.equalsIgnoreCase("tester")) {
            return true;
        }
        return new File(getProgramSettingsFolder("AncestorTreeManager"), "tester").isFile()
                || new File(getProgramSettingsFolder("AncestorTreeManager"), "tester.txt").isFile();
    }

    /**
     * Returns the path of the manual page of the specified kind.
     *
     * @param checkKind the kind of manual page
     * @return the manual page path
     */
    public static String getManualPath( final CheckKind checkKind ) {
        // In developer mode the manual lies two levels above the config folder under ATM/Manual.
        // Otherwise it lies inside the config folder under manual.
        if (DeveloperCheck.isDeveloperMode()) {
            // Backslashes are replaced so the returned path uses forward slashes on every
            // platform.
            final String p = getConfigFolder().getParentFile().getParentFile().getPath().replace("\\", "/");
            // Only the Dutch locale gets the nl manual; every other locale gets the en one.
            if (Settings.getInstance().getLocale().equals(Locales.getDutch())) {
                return p + "/ATM/Manual/nl/" + checkKind.getFileName();
            } else {
                return p + "/ATM/Manual/en/" + checkKind.getFileName();
            }
        } else {
            final String p = getConfigFolder().getPath().replace("\\", "/");
            if (Settings.getInstance().getLocale().equals(Locales.getDutch())) {
                return p + "/manual/nl/" + checkKind.getFileName();
            } else {
                return p + "/manual/en/" + checkKind.getFileName();
            }
        }
    }

    /**
     * Returns the documents directory.
     *
     * @return the documents directory
     */
    public static File getDocumentsDirectory() {
        if (documentsFolder == null) {
            // Always the folder literally named "Documents" under the user's home folder.
            documentsFolder = new File(Environment.getUserHomeFolder(), "Documents");
        }
        return documentsFolder;
    }

    /**
     * Returns the application data directory.
     *
     * @return the application data directory
     */
    public static File getAppDataDirectory() {
        if (appDataFolder == null) {
            appDataFolder = new File(getDocumentsDirectory(), "AncestorTreeManager");
        }
        return appDataFolder;
    }

    /**
     * Returns the data directory.
     *
     * @return the data directory
     */
    public static File getDataDirectory() {
        // A new File on every call. The directory is not created here.
        return new File(getAppDataDirectory(), "Data");
    }

    /**
     * Returns the GEDCOM directory.
     *
     * @return the GEDCOM directory
     */
    public static File getGedcomDirectory() {
        return new File(getAppDataDirectory(), "Gedcom");
    }

    /**
     * Returns the file with the specified name in the app data directory.
     *
     * @param name the name of the file
     * @return the file in the app data directory
     */
    public static File getAppFile( final String name ) {
        return new File(getAppDataDirectory(), name);
    }

    /**
     * Returns the file with the default portrait.
     *
     * @return the default portrait
     */
    public static File getDefaultPortraitFile() {
        return new File(getPortraitDirectory(), "DefaultPortrait.jpg");
    }

    /**
     * Returns the file with the error portrait.
     *
     * @return the error portrait
     */
    public static File getErrorPortraitFile() {
        return new File(getPortraitDirectory(), "ErrorPortrait.jpg");
    }

    /**
     * Returns the portraits directory.
     *
     * @return the portraits directory
     */
    public static File getPortraitDirectory() {
        return getProgramPortraitFolder("AncestorTreeManager");
    }

    /**
     * Returns the templates directory.
     *
     * @return the templates directory
     */
    public static File getTemplatesDirectory() {
        return new File(getConfigFolder(), "templates");
    }

    /**
     * Returns the style directory.
     *
     * @return the style directory
     */
    public static File getStyleDirectory() {
        return new File(getStyleRootDirectory(), "Style");
    }

    /**
     * Returns the CSS directory.
     *
     * @param cssFlavor the CSS flavor that is wanted
     * @return the CSS directory
     */
    public static File getCssDirectory( final CssFlavor cssFlavor ) {
        return new File(getStyleRootDirectory(), cssFlavor.getDirectoryName());
    }

    /**
     * Returns the image directory.
     *
     * @return the image directory
     */
    public static File getImagesDirectory() {
        return new File(getStyleRootDirectory(), "Images");
    }

    /**
     * Returns the root style directory.
     *
     * @return the root style directory
     */
    private static File getStyleRootDirectory() {
        // This lower-case "style" root holds the "Style", "Images" and per-flavor CSS directories.
        return new File(getConfigFolder(), "style");
    }

}
