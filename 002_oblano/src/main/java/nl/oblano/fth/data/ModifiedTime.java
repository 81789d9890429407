/*
 * Modified-time column value that formats the time once with Formats.DATE_FORMAT. It sorts
 * directories before all other entries, then by ascending time.
 */
package nl.oblano.fth.data;

import nl.oblano.fth.Formats;

/**
 * Modified time, sorted with directories first.
 */
public final class ModifiedTime implements Comparable {

    private final long time;
    private final FileType fileType;
    private final String text;

    public ModifiedTime(final long time, final FileType fileType) {
        this.time = time;
        this.fileType = fileType;
        this.text = Formats.DATE_FORMAT.format(time);
    }

    /**
     * Example: a directory of any time sorts before a file; two files at 1,000 and 2,000 ms
     * compare as -1.
     */
    public int compareTimes(final ModifiedTime other) {
        if (this.fileType == FileType.DIRECTORY && other.fileType != FileType.DIRECTORY) {
            return -1;
        } else if (this.fileType != FileType.DIRECTORY && other.fileType == FileType.DIRECTORY) {
            return 1;
        } else if (this.time == other.time) {
            return 0;
        } else if (this.time < other.time) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return " " + this.text;
    }

    @Override
    public int compareTo(final Object object) {
        return compareTimes((ModifiedTime)object);
    }

}
