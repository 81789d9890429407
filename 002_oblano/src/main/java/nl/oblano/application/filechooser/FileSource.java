package nl.oblano.application.filechooser;

import java.io.File;

/**
 * A source of files.
 */
public interface FileSource {

    /**
     * Checks whether the given file is accepted by this source.
     * @param file a file
     * @return true if the file is accepted, false otherwise
     */
    boolean accepts(File file);

    /**
     * Returns the root file of this source.
     * @return the root file of this source
     */
    File getRoot();

}
