/*
 * Resolves files for the "Application" key through the inherited directory lookups: one method
 * returns the directory itself, and the others join a fixed file name to the resource directory
 * for that key.
 */
package nl.oblano.application;

import java.io.File;

import nl.oblano.location.BaseSettings;

/**
 * This class contains the locations for program specific resources.
 *
 */

public final class AppLocation extends BaseSettings {

	/**
	 * Unlike the four methods below, this uses getDirectory rather than getResourceDirectory.
	 */
	public static File getApplicationDirectory() {
		return getDirectory("Application");
	}

	public static File getPropertiesDtd() {
		// Each of these file names is resolved against the same resource directory.
		return new File(getResourceDirectory("Application"), "Properties.dtd"); // NON-NLS
	}

	public static File getProgramDataDtd() {
		return new File(getResourceDirectory("Application"), "ProgramData.dtd"); // NON-NLS
	}

	public static File getExternalLibraryInfoDtd() {
		return new File(getResourceDirectory("Application"), "ExternalLibraryInfo.dtd"); // NON-NLS
	}

	public static File getExternalLibraryInfo() {
		return new File(getResourceDirectory("Application"), "ExternalLibraryInfo.xml"); // NON-NLS
	}
}
