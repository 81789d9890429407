package nl.oblano.application.ui;

import java.io.File;

import nl.oblano.util.AppPaths;

/**
 * Class with methods that return references to the application's directories
 * and files.
 *
 */
public final class ApplicationFiles extends AppPaths {

    /**
     * Returns the data directory.
     * @return the data directory
     */
    public static File getDataDirectory() {
        // Every lookup in this class passes the same name to the inherited helpers, so changing it
        // here moves all of these paths together.
        return getAppDirectory("Application");
    }

    /**
     * Returns the application's images directory.
     * @return the application's images directory
     */
    public static File getApplicationImagesDirectory() {
        return getImagesDirectory("Application");
    }

    /**
     * Returns the properties DTD file.
     * @return the properties DTD
     */
    public static File getPropertiesDtd() {
        // new File only builds a path and does not touch the disk, so the file may not exist;
        // callers must check before reading it.
        return new File(getConfigDirectory("Application"), "Properties.dtd");
    }

    /**
     * Returns the program data DTD file.
     * @return the program data DTD
     */
    public static File getProgramDataDtd() {
        return new File(getConfigDirectory("Application"), "ProgramData.dtd");
    }

    /**
     * Returns the external library information DTD file.
     * @return the external library information DTD file
     */
    public static File getExternalLibraryInfoDtd() {
        return new File(getConfigDirectory("Application"), "ExternalLibraryInfo.dtd");
    }

    /**
     * Returns the external library information XML file.
     * @return the external library information XML file
     */
    public static File getExternalLibraryInfoXml() {
        return new File(getConfigDirectory("Application"), "ExternalLibraryInfo.xml");
    }
}
