/*
 * Pairs a source file with its rename target. isRename compares the two paths as plain strings, so
 * paths that differ only in case count as a rename.
 */
package nl.oblano.atm.material;

import java.io.File;

/**
 * Class to collect rename data.
 */
public final class FileRename {

    private final File source;
    private final File target;

    public FileRename(final File source, final File target) {
        this.source = source;
        this.target = target;
    }

    public File getSource() {
        return source;
    }

    public File getTarget() {
        return target;
    }

    public boolean isRename() {
        return !source.getPath().equals(target.getPath());
    }

    @Override
    public String toString() {
        return "Source " + source
               + ", target " + target;
    }

}
