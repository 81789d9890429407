package nl.oblano.atm.data.genealogy;

import java.io.Serializable;

import nl.oblano.atm.AtmConstants;

/**
 * The path is stored with forward slashes. Its parts are parsed lazily and cached in transient
 * fields, which are recomputed after deserialization.
 */
public class MediaPath implements Serializable, Comparable {

    private final String path;

    private transient boolean partsParsed;
    private transient String fileName;
    private transient String directory;
    private transient String baseName;
    private transient String pathWithoutExtension;
    private transient String extension;


    public MediaPath(String path) {
        // Backslashes become slashes, so "a\\b.jpg" is stored as "a/b.jpg" and parsing only looks
        // for '/'.
        this.path = path.replace("\\", "/");
    }

    public MediaPath(MediaPath other) {
        this.path = other.path;
        // Cached parse results are copied so they need not be recomputed.
        this.partsParsed = other.partsParsed;
        this.fileName = other.fileName;
        this.directory = other.directory;
        this.baseName = other.baseName;
        this.pathWithoutExtension = other.pathWithoutExtension;
        this.extension = other.extension;
    }


    public String getPath() {
        return path;
    }

    // parsing methods

    public String getFileName() {
        parsePath();
        return fileName;
    }

    public String getDirectory() {
        parsePath();
        return directory;
    }

    public String getBaseName() {
        parsePath();
        return baseName;
    }

    public String getPathWithoutExtension() {
        parsePath();
        return pathWithoutExtension;
    }

    public String getExtension() {
        if (extension == null) {
            // The extension keeps its dot: "Pictures/img.jpg" gives ".jpg", and a path without a
            // dot gives "".
            int pos = path.lastIndexOf(".");
            if (pos != -1 && pos > path.lastIndexOf("/")) {
                extension = path.substring(pos);
            } else {
                extension = "";
            }
        }
        return extension;
    }

    /**
     * Indicates whether this entry is a photo or another
     * kind of image.
     *
     * @return true if it is a photo else false
     */
    public boolean isPictureFile() {
        for (String ext : AtmConstants.imageExtensions) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indicates whether this entry is a movie. The extension check ignores case.
     *
     * @return true if it is a movie else false
     */
    public boolean isMovieFile() {
        String p = path.toLowerCase();
        for (String ext : AtmConstants.imageExtensionsWithJp2) {
            if (p.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }


    public boolean isOutsideImportFolder() {
        // A case-sensitive prefix test that relies on the slash conversion in the constructor.
        return !path.startsWith("Pictures/Import");
    }


    public int compareByPath(MediaPath other) {
        // let a subclass decide the order, inverted for this side
        if (other.getClass() != MediaPath.class) {
            return -1 * other.compareByPath(this);
        }
        return path.compareTo(other.path);
    }


    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == this) {
            return true;
        }

        if (obj instanceof MediaPath) {
            MediaPath mediaFile = (MediaPath)obj;
            // Subclasses decide equality, so the comparison gives the same answer from either
            // side.
            if (mediaFile.getClass() != MediaPath.class) {
                return mediaFile.equals(this);
            } else {
                return path.equals(mediaFile.path);
            }
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }

    private void parsePath() {
        if (partsParsed) {
            return;
        }
        // "Pictures/x/img.jpg" gives directory "Pictures/x", fileName "img.jpg", baseName "img"
        // and pathWithoutExtension "Pictures/x/img". Without a slash, directory is null.
        int pos = path.lastIndexOf("/");
        if (pos != -1) {
            directory = path.substring(0, pos);
            fileName = path.substring(pos + 1);
        } else {
            directory = null;
            fileName = path;
        }
        pos = fileName.lastIndexOf(".");
        if (pos != -1) {
            baseName = fileName.substring(0, pos);
        } else {
            baseName = fileName;
        }
        if (directory != null) {
            pathWithoutExtension = directory + "/" + baseName;
        } else {
            pathWithoutExtension = baseName;
        }
        partsParsed = true;
    }

    @Override
    public int compareTo(Object o) {
        // A non-MediaPath argument throws ClassCastException.
        return compareByPath((MediaPath)o);
    }

}
