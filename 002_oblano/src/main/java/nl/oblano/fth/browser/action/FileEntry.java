/*
 * Wraps one RemoteFile as a table row and builds its display values for name, type, size and
 * modification time once, at construction. All of these values share one FileType derived from the
 * file, and entries are ordered by name through RemoteFileItem.
 */
package nl.oblano.fth.browser.action;

import nl.oblano.fth.data.FileSize;
import nl.oblano.fth.data.FileType;
import nl.oblano.fth.data.FileTypeLabel;
import nl.oblano.fth.data.ModifiedTime;
import nl.oblano.fth.data.RemoteFile;

/**
 * This class represents an entry in a file table.
 */
public final class FileEntry implements Comparable {

    private final RemoteFile file;

    private final RemoteFileItem name;
    private final FileTypeLabel type;
    private final FileSize size;
    private final ModifiedTime changed;

    public FileEntry(final RemoteFile file) {
        // Directory is tested before link, so a file that reports both counts as DIRECTORY;
        // anything else is FILE.
        this.file = file;
        FileType fileType = FileType.FILE;
        if (file.isDirectory()) {
            fileType = FileType.DIRECTORY;
        } else if (file.isLink()) {
            fileType = FileType.LINK;
        }
        this.name = new RemoteFileItem(file);
        this.type = new FileTypeLabel(file.getName(), fileType);
        this.size = new FileSize(file.getSize(), fileType);
        this.changed = new ModifiedTime(file.getLastModifiedTime(), fileType);
    }

    public RemoteFile getFile() {
        return file;
    }

    public RemoteFileItem getName() {
        return name;
    }

    public FileTypeLabel getType() {
        return type;
    }

    public FileSize getSize() {
        return size;
    }

    public ModifiedTime getChanged() {
        return changed;
    }

    public int compareName(final FileEntry entry) {
        return name.compareWith(entry.name);
    }

    @Override
    public int compareTo(final Object o) {
        return compareName((FileEntry)o);
    }

}
