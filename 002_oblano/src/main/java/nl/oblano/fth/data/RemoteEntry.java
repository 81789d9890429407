/*
 * Remote side of a comparison entry that cuts the site's remote base path off a RemoteFile's path
 * to get a relative path. Type queries are delegated to the wrapped file each time they are asked.
 * Ordering matches LocalEntry: directories first, then names by the accent-aware collator.
 */
package nl.oblano.fth.data;

import nl.oblano.messages.AccentCollator;

/**
 * Remote file entry with a path relative to a base directory.
 */
public final class RemoteEntry implements Comparable, FileEntry {

    private static final AccentCollator collator = AccentCollator.getInstance();

    private final RemoteFile file;
    private final String relativePath;

    public RemoteEntry(final String baseDir, final RemoteFile file) {
        this.file = file;
        final int start;
        // The root "/" already ends with its separator, so only its length is skipped. Examples:
        // base "/www" and path "/www/css/a.css" give start 5 and "css/a.css"; base "/" and path
        // "/a.txt" give "a.txt". Remote paths already use forward slashes, so no conversion
        // follows.
        if (baseDir.equals("/")) {
            start = baseDir.length();
        } else {
            start = baseDir.length() + 1;
        }
        this.relativePath = file.getPath().substring(start);
    }

    @Override
    public String getRelativePath() {
        return this.relativePath;
    }

    @Override
    public boolean isFile() {
        return this.file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return this.file.isDirectory();
    }

    @Override
    public boolean isLink() {
        return this.file.isLink();
    }

    public int compareEntries(final RemoteEntry entry) {
        if (this.file.isDirectory() && !entry.file.isDirectory()) {
            return -1;
        } else if (!this.file.isDirectory() && entry.file.isDirectory()) {
            return 1;
        } else {
            return collator.compare(this.file.getName(), entry.file.getName());
        }
    }

    @Override
    public String toString() {
        return this.file.getName();
    }

    @Override
    public int compareTo(final Object o) {
        return compareEntries((RemoteEntry)o);
    }

}
