/*
 * Resolves where the application keeps its files and reads a few runtime facts. Paths hang off
 * three roots: the AppRegistry data and log directories, the AppPaths helpers keyed by the
 * application name, and a Documents folder under the user's home that is built once and cached in
 * static fields. Style, CSS and template paths all sit under the directory from getPrefsFile. It
 * also sizes the screen and reads the role system property for developer and tester modes.
 */
package nl.oblano.atm.helpers;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import nl.oblano.atm.data.general.Size;
import nl.oblano.atm.reporting.ColorFlavor;
import nl.oblano.atm.reporting.LayoutFlavor;
import nl.oblano.util.AppPaths;
import nl.oblano.util.AppRegistry;
import nl.oblano.util.Platform;

public final class AppEnvironment extends AppPaths {

    /**
     * Both sides must reach these values for LARGE; e.g. 1920x1080 is large, while 1600x900 is
     * small because its height is under 1024.
     */
    private static final Dimension largeScreenSize = new Dimension( 1500, 1024 );

    private static File documentsDir;
    private static File appDir;

    public static File getPrefsFile() {
        return getAppDirectory( "AncestorTreeManager" );
    }

    public static File getCacheDir() {
        return new File( AppRegistry.getDataDirectory(), "Cache" );
    }

    public static File getStateDir() {
        return getFileHistoryFile( "AncestorTreeManager" );
    }

    public static File getLogDir() {
        return AppRegistry.getLogDirectory();
    }

    public static File getBackupDir() {
        return new File( AppRegistry.getDataDirectory(), "Backup" );
    }

    public static File getHomeDir() {
        return AppRegistry.getDataDirectory();
    }

    public static Size getScreenSizeClass() {
        // Toolkit throws a HeadlessException here when no display is available.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if( screenSize.width >= largeScreenSize.width && screenSize.height >= largeScreenSize.height ) {
            return Size.LARGE;
        } else {
            return Size.SMALL;
        }
    }

    public static boolean isDeveloperRole() {
        final String role = System.getProperty( "role" );
        // The role property is checked first: plain forces false, assistant gives true only for
        // the matching user name, and any other value, or assistant with another user, falls back
        // to the registry flag.
        if( role != null ) {
            if( role.equalsIgnoreCase( "plain" ) ) {
                return false;
            } else if( role.equalsIgnoreCase( "assistant" ) ) {
                if( Platform.getUserName().equalsIgnoreCase( "sampleuser" ) ) {
                    return true;
                }
            }
        }
        return AppRegistry.isDeveloperEnvironment();
    }

    public static boolean isTester() {
        final String role = System.getProperty( "role" );
        if( role != null && role.equalsIgnoreCase( "tester" ) ) {
            return true;
        }
        // Without the property, a regular file named tester or tester.txt in the config directory
        // marks a tester; a folder of that name does not count.
        return new File( getConfigDirectory( "AncestorTreeManager" ), "tester" ).isFile() ||
                new File( getConfigDirectory( "AncestorTreeManager" ), "tester.txt" ).isFile();
    }

    public static File getDocumentsDir() {
        // Built on first use and reused, so the home directory is read once per run.
        if( documentsDir == null ) {
            documentsDir = new File( Platform.getHomeDirectory(), "Documents" );
        }
        return documentsDir;
    }

    public static File getAppDir() {
        // Calls getDocumentsDir, so the first call here fills both cached fields.
        if( appDir == null ) {
            appDir = new File( getDocumentsDir(), "AncestorTreeManager" );
        }
        return appDir;
    }

    public static File getDataDir() {
        return new File( getAppDir(), "Data" );
    }

    public static File getGedcomDir() {
        return new File( getAppDir(), "Gedcom" );
    }

    public static File getAppFile( final String fileName ) {
        return new File( getAppDir(), fileName );
    }

    public static File getDefaultPortraitFile() {
        return new File( getPortraitDir(), "DefaultPortrait.jpg" );
    }

    public static File getErrorPortraitFile() {
        return new File( getPortraitDir(), "ErrorPortrait.jpg" );
    }

    public static File getLayoutCssFile( final LayoutFlavor layout ) {
        // Both CSS kinds share one Css folder under the style root, told apart by each flavor's
        // file name.
        return new File( getStyleRootDir(), "Css/" + layout.getFileName() );
    }

    public static File getColorCssFile( final ColorFlavor color ) {
        return new File( getStyleRootDir(), "Css/" + color.getFileName() );
    }

    public static File getPortraitDir() {
        return getImagesDirectory( "AncestorTreeManager" );
    }

    public static File getTemplatesDir() {
        return new File( getPrefsFile(), "templates" );
    }

    public static File getStyleDir() {
        return new File( getStyleRootDir(), "Style" );
    }

    public static File getImagesDir() {
        return new File( getStyleRootDir(), "Images" );
    }

    public static File getStyleRootDir() {
        return new File( getPrefsFile(), "style" );
    }

}
