/*
 * Contract for a source that can test a file and supply one.
 */
package nl.oblano.application.filechooser;

import java.io.File;

public interface FileSource {

    boolean accepts(final File file);

    File getFile();

}
