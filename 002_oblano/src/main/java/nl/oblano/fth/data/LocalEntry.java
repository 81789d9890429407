/*
 * Local side of a comparison entry. It turns an absolute file into a forward-slash path relative
 * to the site's local directory and records the file's type once at construction. compareEntries
 * orders directories first and then names with the accent-aware collator.
 */
package nl.oblano.fth.data;

import java.io.File;
import java.nio.file.Files;

import nl.oblano.io.FileUtils;
import nl.oblano.messages.AccentCollator;

/**
 * Local file entry with a path relative to a base directory.
 */
public final class LocalEntry implements Comparable, FileEntry {

    private static final AccentCollator collator = AccentCollator.getInstance();

    private final File file;
    private final String relativePath;
    private final boolean fileFlag;
    private final boolean directoryFlag;
    private final boolean linkFlag;

    public LocalEntry(final File baseDir, final File file) {
        this.file = file;
        final int start;
        // The cut point skips the base path and its separator. Example: base "/site" and file
        // "/site/img/a.png" give start 6 and "img/a.png". A base that already ends with the
        // separator, such as a root, is cut at its own length. The file path must start with the
        // base path.
        if (baseDir.getPath().endsWith(File.separator)) {
            start = baseDir.getPath().length();
        } else {
            start = baseDir.getPath().length() + 1;
        }
        this.relativePath = FileUtils.toForwardSlashes(file.getPath().substring(start));
        // These three flags are a snapshot; later changes on disk are not reflected.
        this.fileFlag = file.isFile();
        this.directoryFlag = file.isDirectory();
        this.linkFlag = Files.isSymbolicLink(file.toPath());
    }

    @Override
    public String getRelativePath() {
        return this.relativePath;
    }

    @Override
    public boolean isFile() {
        return this.fileFlag;
    }

    @Override
    public boolean isDirectory() {
        return this.directoryFlag;
    }

    @Override
    public boolean isLink() {
        return this.linkFlag;
    }

    public int compareEntries(final LocalEntry entry) {
        if (isDirectory() && !entry.directoryFlag) {
            return -1;
        } else if (!isDirectory() && entry.directoryFlag) {
            return 1;
        } else {
            // Ties among directories, or among non-directories, are broken by bare name only, not
            // by relative path.
            return collator.compare(this.file.getName(), entry.file.getName());
        }
    }

    @Override
    public String toString() {
        return this.file.getName();
    }

    @Override
    public int compareTo(final Object o) {
        return compareEntries((LocalEntry)o);
    }

}
