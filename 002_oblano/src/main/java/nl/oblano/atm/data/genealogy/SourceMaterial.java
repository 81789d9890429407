package nl.oblano.atm.data.genealogy;

import static nl.oblano.util.Equality.equal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import nl.oblano.atm.AtmConstants;

/**
 * This class contains a single source material; either a file or a source.
  */
public final class SourceMaterial implements Serializable {

    // Source file, or null if source record is used.
    private final MediaPath file;

    // Source record, or null if source file is used.
    private final SourceRecord source;

    /**
     * Constructor.
     * @param file file name with source materials
     */
    public SourceMaterial(final MediaPath file) {
        // A movie file is always wrapped in a source record, so getFile returns null for it and
        // getSourceRecord holds it.
        if(file.isMovieFile()) {
            this.file = null;
            this.source = new SourceRecord(file);
        } else {
            this.file = file;
            this.source = null;
        }
    }

    /**
     * Constructor.
     * @param source source with material and optional additional data
     */
    public SourceMaterial(final SourceRecord source) {
        // The source is not checked here. getFiles and getFirstFile assume that exactly one of
        // file and source is set.
        this.file = null;
        this.source = source;
    }

    /**
     * Copy constructor.
     * @param material source to be copied
     */
    public SourceMaterial(final SourceMaterial material) {
        if(material.file != null) {
            this.file = new MediaPath(material.file);
        } else {
            this.file = null;
        }
        if(material.source != null) {
            this.source = new SourceRecord(material.source);
        } else {
            this.source = null;
        }
    }

    /**
     * Returns the file with source materials reference. Returns null
     * if a source record is used.
     * @return the file with source materials reference
     */
    public MediaPath getFile() {
        return file;
    }

    /**
     * Returns the source. Returns null if a file is used.
     * @return the source
     */
    public SourceRecord getSourceRecord() {
        return source;
    }

    /**
     * Returns a list with all files.
     * @return the list with files
     */
    public List<MediaPath> getFiles() {
        final List<MediaPath> list = new ArrayList<>();
        if(file != null) {
            list.add(file);
        } else {
            // Builds a new list, so adding to the result does not change the source record.
            list.addAll(source.getMaterials());
        }
        return list;
    }

    /**
     * Returns the first file.
     * @return the first file
     */
    public MediaPath getFirstFile() {
        if(file != null) {
            return file;
        } else {
            // Throws IndexOutOfBoundsException when the source record has no materials.
            return source.getMaterials().get(0);
        }
    }

    /**
     * Returns the first file whose type is not one of the allowed file types
     * ({@link AtmConstants#allowedFileExtensions}, case ignored).
     * @return the first unsupported file, or null if all files are supported
     */
    public MediaPath getUnsupportedMaterial() {
        for (final MediaPath mediaPath : getFiles()) {
            final String extension = mediaPath.getExtension().toLowerCase();
            if (!Arrays.asList(AtmConstants.allowedFileExtensions).contains(extension)) {
                return mediaPath;
            }
        }
        return null;
    }

    /**
     * Returns true if one of the files has a type that is not allowed.
     * @return true if the source holds an unsupported file
     */
    public boolean hasUnsupportedMaterial() {
        return getUnsupportedMaterial() != null;
    }

    /**
     * Returns true if the source contains an image file directly.
     * @return true if the source contains an image file directly
     */
    public boolean isImageFile() {
        // Only a file held directly counts. Any extension other than ".pdf" and ".html" is treated
        // as an image, and the comparison is case-sensitive.
        return file != null &&  !file.getExtension().equals(".pdf") && !file.getExtension().equals(".html");
    }

    /**
     * Returns true if this source has a legacy scan page.
     * @return true if this source has a legacy scan page
     */
    public boolean hasLegacyScanPage() {
        return source != null && source.getLegacyScanPage() != null;
    }

    // Returns true if this source is equal to the parameter.
    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        } else if(o instanceof SourceMaterial) {
            final SourceMaterial sm = (SourceMaterial)o;
            if(!equal(this.file, sm.file)) {
                return false;
            } else if(!equal(this.source, sm.source)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    // Returns a hash code consistent with equals.
    @Override
    public int hashCode() {
        return Objects.hash(file, source);
    }

    // Returns a string representation of the object.
    @Override
    public String toString() {
        if(file != null) {
            return "SourceMaterial: " + file;
        } else {
            return "SourceMaterial: " + source;
        }
    }

    // Returns the display name for this source.
    public String getDisplayName() {
        final List<MediaPath> files = getFiles();
        // The list is empty only when a source record without materials is used.
        if(files.isEmpty()) {
            return "";
        } else {
            String s = files.get(0).getPath();
            final int count = files.size();
            if(count > 1) {
                // Example: three files give the first path followed by " (+2)".
                s += " (+" + (count - 1) + ")";
            }
            return s;
        }
    }
}
