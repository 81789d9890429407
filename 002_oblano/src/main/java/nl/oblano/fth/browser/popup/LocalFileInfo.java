package nl.oblano.fth.browser.popup;

import java.io.File;
import java.nio.file.Files;

import nl.oblano.messages.AccentCollator;

/**
 * Files entries are lightweight objects that represent files and folders in a folder.
 */
public final class LocalFileInfo implements Comparable, nl.oblano.fth.data.FileEntry {

    /**
     * Comparator to sort entries on name.
     */
    private static final AccentCollator comparator = AccentCollator.getInstance();

    /**
     * These are read once at construction, so later changes on disk are not reflected.
     */
    private final String name;
    private final boolean isFile;
    private final boolean isDirectory;
    private boolean isSymbolicLink;


    public LocalFileInfo(final File file) {

        name = file.getName();
        isFile = file.isFile();
        isDirectory = file.isDirectory();

        // If the link check throws, the entry counts as not a link and construction still
        // succeeds.
        try {
            isSymbolicLink = Files.isSymbolicLink(file.toPath());
        }
        catch (Exception ex) {
            isSymbolicLink = false;
            System.out.println("PROBLEM with "+file);
            ex.printStackTrace();
        }

    }


    @Override
    public String getRelativePath() {
        return name;
    }

    @Override
    public boolean isFile() {
        return isFile;
    }

    @Override
    public boolean isDirectory() {
        return isDirectory;
    }

    @Override
    public boolean isLink() {
        return isSymbolicLink;
    }


    /**
     * Returns -1 if this object is less than, 1 if this object is
     * greater than and 0 if this object is equal to the given file entry.
     * <p/>
     * The order of two entries is alphabetical but entries resulting
     * from folders always precede entries from files.
     *
     * @param e the file entry to compare
     * @return an integer that indicates this object is less then,
     * equal to or greater than the given file entry
     */
    public int compareEntries(final LocalFileInfo e) {

        if (isDirectory && !e.isDirectory) {
            return -1;
        }
        else if (!isDirectory && e.isDirectory) {
            return 1;
        }
        else {
            return comparator.compare(name, e.name);
        }

    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException for anything other than a LocalFileInfo.
        return compareEntries((LocalFileInfo)o);
    }

}
