/*
 * Builds one application's file locations from the directories AppRegistry finds. The config, logo
 * and images folders and the data file sit under the application directory. The log and file
 * history files go to the user data directory. These methods only build File objects; nothing is
 * created or checked on disk.
 */
package nl.oblano.util;

import java.io.File;

public class AppPaths {

    public static File getAppDirectory(final String appName) {
        File appDir = AppRegistry.getRootDirectory();
        // Under a root named "OblaNo" each application gets its own subdirectory; otherwise the
        // root itself is the application directory.
        if (AppRegistry.isOblaNo()) {
            appDir = new File(appDir, appName);
        }
        return appDir;
    }

    public static File getConfigDirectory(final String appName) {
        return new File(getAppDirectory(appName), "config");
    }

    public static File getLogoDirectory(final String appName) {
        return new File(getAppDirectory(appName), "logo");
    }

    public static File getImagesDirectory(final String appName) {
        return new File(getAppDirectory(appName), "images");
    }

    public static File getLogoFile(final String appName) {
        return new File(getLogoDirectory(appName), appName + ".png");
    }

    public static File getLogoScreenFile(final String appName) {
        return new File(getLogoDirectory(appName), appName + "Screen.png");
    }

    /**
     * Example: app "Foo" under a root named "OblaNo" gives OblaNo/Foo/config/FooData.xml. Under
     * any other root, the Foo folder is left out.
     */
    public static File getDataFile(final String appName) {
        return new File(getConfigDirectory(appName), appName + "Data.xml");
    }


    public static File getLogFile(final String appName) {
        return new File(AppRegistry.getLogDirectory(), appName + ".log");
    }

    /**
     * The license file sits under the application's own folder only for an "OblaNo" root;
     * otherwise its config folder is directly under the root.
     */
    public static File getLicenseFile(final String appName) {
        final String file = "config" + File.separator + appName + "License.txt";
        if (AppRegistry.isOblaNo()) {
            return new File(getAppDirectory(appName), file);
        } else {
            return new File(AppRegistry.getRootDirectory(), file);
        }
    }

    public static File getFileHistoryFile(final String appName) {
        return new File(AppRegistry.getDataDirectory(), appName + "FileHistory.xml");
    }

}
