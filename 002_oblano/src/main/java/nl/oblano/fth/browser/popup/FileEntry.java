/*
 * Holds one row of the local file table: the File plus the name key, type label, size and
 * modification time derived from it. All values are read from the file system once in the
 * constructor, so an entry shows the state at the time it was built, and ordering is delegated to
 * the name key.
 */
package nl.oblano.fth.browser.popup;

import java.io.File;

import nl.oblano.fth.data.FileSize;
import nl.oblano.fth.data.FileType;
import nl.oblano.fth.data.FileTypeLabel;
import nl.oblano.fth.data.ModifiedTime;

public final class FileEntry implements Comparable {

    private final File file;
    private final LocalFileInfo nameKey;
    private final FileTypeLabel type;
    private final FileSize size;
    private final ModifiedTime modified;

    public FileEntry(final File file) {

        this.file = file;

        // Anything that is not a directory, including a path that does not exist, is treated as a
        // plain file.
        FileType fileType = FileType.FILE;
        if(file.isDirectory())
            fileType = FileType.DIRECTORY;

        nameKey = new LocalFileInfo(file);
        type = new FileTypeLabel(file.getName(), fileType);
        size = new FileSize(file.length(), fileType);
        modified = new ModifiedTime(file.lastModified(), fileType);

    }

    public File getFile() {
        return file;
    }

    public LocalFileInfo getNameKey() {
        return nameKey;
    }

    public FileTypeLabel getType() {
        return type;
    }

    public FileSize getSize() {
        return size;
    }

    public ModifiedTime getModified() {
        return modified;
    }

    /**
     * Compares this instance with the given entry.
     *
     * @param other the entry to compare with
     *
     * @return an integer indicating the sorting order of the two entries
     */
    public int compareWith(final FileEntry other) {
        return nameKey.compareEntries(other.nameKey);
    }

    @Override
    public int compareTo(final Object obj) {
        // The raw Comparable accepts any Object, and the cast makes a non-FileEntry argument raise
        // ClassCastException.
        return compareWith((FileEntry)obj);
    }

}
