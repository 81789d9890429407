/*
 * Pairs a media path with optional title lines, and caches the title built by joining those lines
 * with newlines. setTitleLines clears the cache, and getTitle rebuilds it on demand. equals and
 * hashCode use the joined title rather than the list. isValid accepts only a material that is
 * present, does not start with a URL prefix and is a picture file.
 */
package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import nl.oblano.atm.AtmConstants;
import nl.oblano.util.Equality;

/**
 * Class for portrait info.
 */
public final class Portrait implements Serializable {
    private static final String NEW_LINE = "\n";

    private MediaPath material;
    /**
     * Starts as the immutable empty list, so a portrait made without title lines has a null title;
     * setTitleLines falls back to it for null.
     */
    private List<String> lines = Collections.emptyList();
    /**
     * Transient, so it is null after deserialization and gets rebuilt on the next getTitle call.
     */
    private transient String title;

    public Portrait(final MediaPath material) {
        this.material = material;
    }

    public Portrait(final MediaPath material, final List<String> titleLines) {
        this(material);
        setTitleLines(titleLines);
    }

    /**
     * Gives the copy its own MediaPath and its own list of lines; the cached title is left null
     * and rebuilt when first asked for.
     */
    public Portrait(final Portrait portrait) {
        this.material = new MediaPath(portrait.material);
        this.lines = new ArrayList<>(portrait.lines);
    }

    public MediaPath getMaterial() {
        return this.material;
    }

    public void setMaterial(final MediaPath material) {
        this.material = material;
    }

    public List<String> getTitleLines() {
        return lines;
    }

    public void setTitleLines(final List<String> lines) {
        if (lines == null) {
            this.lines = Collections.emptyList();
        } else {
            // The list is kept as given, not copied, so changes made to it after a title was
            // cached show up in getTitle only after setTitleLines is called again.
            this.lines = lines;
        }
        this.title = null;
    }

    public String getTitle() {
        // Lines "A" and "B" give the title "A", a newline, then "B"; with no lines the title stays
        // null.
        if (title == null && !lines.isEmpty()) {
            title = String.join(NEW_LINE, lines);
        }
        return title;
    }

    public boolean isValid() {
        if (this.material == null) {
            return false;
        }
        // A path starting with any URL prefix is rejected before the picture check, so only
        // non-URL material reaches isPictureFile.
        for (String s : AtmConstants.urlPrefixes) {
            if (this.material.getPath().startsWith(s)) {
                return false;
            }
        }
        return this.material.isPictureFile();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Portrait p) {
            if (!Equality.equal(this.material, p.material)) {
                return false;
            }
            // Comparing the joined title makes two portraits with the same lines equal even when
            // their lists are different objects.
            if (!Equality.equal(this.getTitle(), p.getTitle())) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.material, this.getTitle());
    }

    @Override
    public String toString() {
        return String.valueOf(this.material);
    }
}
