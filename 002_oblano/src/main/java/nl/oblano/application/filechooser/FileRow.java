/*
 * One file as shown by the browser views. Its label and its modification date key share a
 * category: 0 for directories and 1 for everything else.
 */
package nl.oblano.application.filechooser;

import java.io.File;
import java.util.Date;

public final class FileRow {

    private final File file;

    private final FileLabel label;

    private final DateSortKey modified;

    FileRow(final File file) {
        super();
        this.file = file;
        final int category;
        if(file.isDirectory()) {
            category = 0;
        } else {
            category = 1;
        }
        label = new FileLabel(file, category);
        // File.lastModified returns 0 for a missing file, which gives the epoch date.
        modified = new DateSortKey(new Date(file.lastModified()), category);
    }

    public File getFile() {
        return file;
    }

    public FileLabel getLabel() {
        return label;
    }

    public DateSortKey getModified() {
        return modified;
    }

}
