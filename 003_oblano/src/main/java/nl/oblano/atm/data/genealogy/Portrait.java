package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import nl.oblano.atm.FileTypes;
import nl.oblano.util.Equality;

/**
 * This class represents a portrait of ta person.
 * <p>
 * The portrait must have a material of which the file type is recognized by the property {@link FileTypes#SUPPORTED_IMAGE_TYPES}.
 * Protocol information like http:// or local not are not allowed.
 */
public final class Portrait implements Serializable {

    private final static String NEW_LINE = "\n";

    private Material material;
    private List<String> lines;
    /**
     * Cached joined title, not serialized. It is rebuilt on demand and cleared whenever the lines
     * are set.
     */
    private transient String title;

    // = Constructors ====================================================================================

    /**
     * Constructor.
     *
     * @param material the material
     */
    public Portrait(final Material material) {

        // An immutable empty list by default, so the lines are never null.
        lines = Collections.emptyList();
        this.material = material;

    }

    /**
     * Constructor.
     *
     * @param material the material
     * @param lines the lines of the title
     */
    public Portrait(final Material material, final List<String> lines) {

        this(material);
        setTitleLines(lines);

    }

    /**
     * Copy constructor.
     *
     * @param portrait the portrait to copy
     */
    public Portrait(final Portrait portrait) {

        // The title cache is not copied; the copy rebuilds it from its own lines when first
        // needed.
        this.material = new Material(portrait.material);
        this.lines = new ArrayList<>(portrait.lines);

    }

    // = General access methods ==========================================================================

    /**
     * Returns the material for this portrait.
     *
     * @return the material for this portrait
     * @see #setMaterial(Material)
     */
    public Material getMaterial() {

        return material;

    }

    /**
     * Sets the material for this portrait.
     *
     * @param material the material for this portrait
     * @see #getMaterial()
     */
    public void setMaterial(final Material material) {

        this.material = material;

    }

    /**
     * Returns the lines of the title of this portrait.
     *
     * @return the title lines of this portrait, possibly empty
     * @see #setTitleLines(List)
     */
    public List<String> getTitleLines() {

        // The stored list itself is returned. Changing it in place leaves an already cached title
        // out of date until setTitleLines is called.
        return lines;

    }

    /**
     * Sets the title lines of this portrait.
     *
     * @param lines the title lines of the portrait
     * @see #getTitleLines()
     */
    public void setTitleLines(final List<String> lines) {

        // null becomes an empty list; any other list is stored without copying.
        if  ( lines == null ) {
            this.lines = Collections.emptyList();
        } else {
            this.lines = lines;
        }
        title = null;

    }

    /**
     * Return the title or caption of this portrait.
     *
     * @return the title of this portrait, or null if not set
     * @see #setTitleLines(List)
     */
    public String getTitle() {

        // Lines are joined with "\n", so ["A", "B"] gives "A\nB". No lines gives null.
        if ( title == null && !lines.isEmpty() ) {
            title = String.join(NEW_LINE, lines);
        }
        return title;

    }

    /**
     * Checks if this portrait is valid.
     * <p>
     * This means that the material must have a material of which the file type is recognized
     * by this application and that the file does not seem to reside on the web. Also, the file
     * extension must be a supported file type, to be able to show the file in the application.
     *
     * @return true if the portrait is valid
     */
    public boolean isValid() {

        if ( material == null ) {
            return false;
        }
        // Materials stored on the web are not supported
        for ( String p: FileTypes.URL_PROTOCOLS ) {
            if ( material.getLocation().startsWith(p) ) {
                return false;
            }
        }
        for ( String ext: FileTypes.SUPPORTED_IMAGE_TYPES ) {
            // The extension is matched with a case-sensitive endsWith against the supported image
            // types.
            if ( material.getLocation().endsWith(ext) ) {
                return true;
            }
        }
        return false;

    }

    // = General methods =================================================================================

    /**
     * Checks if this portrait is equal to the given object.
     * <p>
     * All fields must be equal.
     *
     * @param obj object to compare with
     * @return true if both are the same object
     */
    @Override
    public boolean equals(final Object obj) {

        if ( obj == this ) {
            return true;
        }
        if ( obj instanceof Portrait ) {
            final Portrait other = (Portrait)obj;
            if ( !Equality.areEqual(material, other.material) ) {
                return false;
            }
            // The joined titles are compared, not the line lists, so ["A\nB"] equals ["A", "B"].
            return Equality.areEqual(getTitle(), other.getTitle());
        }
        return false;

    }

    /**
     * @return a hash code consistent with {@link #equals(Object)}
     */
    @Override
    public int hashCode() {

        return Objects.hash(material, getTitle());

    }

    /**
     * @return a string representation of this portrait
     */
    @Override
    public String toString() {

        return String.valueOf(material);

    }

}
