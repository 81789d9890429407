package nl.oblano.html;

import java.io.File;

import nl.oblano.io.FileUtils;

/**
 * Returns a fingerprint value for a file.
 *
 */
public final class FileFingerprint {

    /**
     * Returns a fingerprint value for a file. Falls back to the last modification time of the file
     * when the checksum cannot be computed.
     * @param file the file
     * @return the fingerprint
     */
    public static String getFingerprint(final File file) {
        // Any exception from the checksum falls back to the modification time, which is 0 for a
        // missing file.
        try {
            return String.valueOf(FileUtils.computeCrc32(file));
        } catch (Exception ex) {
            return String.valueOf(file.lastModified());
        }
    }

}
