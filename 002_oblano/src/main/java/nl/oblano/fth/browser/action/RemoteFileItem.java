package nl.oblano.fth.browser.action;

import nl.oblano.fth.data.RemoteFile;
import nl.oblano.messages.AccentCollator;

/**
 * Defines a file item in a remote file table.
 */
public final class RemoteFileItem implements Comparable, nl.oblano.fth.data.FileEntry {

    private static final AccentCollator collator = AccentCollator.getInstance();

    private final RemoteFile file;

    /**
     * Creates a file item.
     *
     * @param file the owner file of this file item.
     */
    public RemoteFileItem(final RemoteFile file) {
        this.file = file;
    }

    @Override
    public String getRelativePath() {
        // The relative path is only the file name, with no folder part.
        return file.getName();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean isLink() {
        return file.isLink();
    }

    /**
     * Compares this item with another file item.
     *
     * @param item the item to compare
     * @return see Java reference
     */
    public int compareWith(final RemoteFileItem item) {
        // Directories sort before everything else. Items of the same kind are ordered by the
        // collator on their names.
        if (file.isDirectory() && !item.file.isDirectory()) {
            return -1;
        } else if (!file.isDirectory() && item.file.isDirectory()) {
            return 1;
        } else {
            return collator.compare(file.getName(), item.file.getName());
        }
    }

    /**
     * Gets a text representation of this file item.
     *
     * @return a text representation of this file item
     */
    @Override
    public String toString() {
        return file.getName();
    }

    @Override
    public int compareTo(final Object o) {
        // Anything other than a RemoteFileItem throws ClassCastException. Null fails with
        // NullPointerException inside compareWith.
        final RemoteFileItem item = (RemoteFileItem)o;
        return compareWith(item);
    }

}
