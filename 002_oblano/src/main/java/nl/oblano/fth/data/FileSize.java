/*
 * Size column value that shows a locale-formatted size and sorts directories ahead of everything
 * else, then by size.
 */
package nl.oblano.fth.data;

import java.text.NumberFormat;

/**
 * File size, sorted with directories first.
 */
public final class FileSize implements Comparable {

    private long size;
    private final FileType fileType;
    private final String text;

    public FileSize(final long size, final FileType fileType) {
        this.size = size;
        this.fileType = fileType;
        // Directories and links keep no size and show blank text, so they compare as 0. Other
        // sizes get locale digit grouping plus two trailing spaces.
        if (fileType == FileType.DIRECTORY || fileType == FileType.LINK) {
            this.size = 0;
            this.text = "";
        } else {
            this.text = NumberFormat.getInstance().format(size) + "  ";
        }
    }

    /**
     * Example: a link (size 0) sorts before a 10-byte file, while any directory sorts before both;
     * two directories compare equal.
     */
    public int compareSizes(final FileSize other) {
        if (this.fileType == FileType.DIRECTORY && other.fileType != FileType.DIRECTORY) {
            return -1;
        } else if (this.fileType != FileType.DIRECTORY && other.fileType == FileType.DIRECTORY) {
            return 1;
        } else {
            return Long.compare(this.size, other.size);
        }
    }

    @Override
    public String toString() {
        return this.text;
    }

    @Override
    public int compareTo(final Object o) {
        return compareSizes((FileSize)o);
    }

}
