/*
 * Exposes four folder getters, each passing the name "LogViewer" to a different inherited AppPaths
 * helper and returning that helper's File as is, so every location is decided in AppPaths.
 */
package nl.oblano.logviewer.logfile;

import java.io.File;

import nl.oblano.util.AppPaths;

public final class ApplicationFolders extends AppPaths {

    /*----< Methods >------------------------------------------------------------------------------*/

    public static File getRoamingFolder() {
        return getLogoFile("LogViewer");
    }

    public static File getLocalFolder() {
        return getDataFile("LogViewer");
    }

    public static File getCacheFolder() {
        return getLicenseFile("LogViewer");
    }

    public static File getLogFolder() {
        return getFileHistoryFile("LogViewer");
    }

}
