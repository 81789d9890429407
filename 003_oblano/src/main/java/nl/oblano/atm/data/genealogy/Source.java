package nl.oblano.atm.data.genealogy;

import nl.oblano.atm.FileTypes;
import nl.oblano.util.Equality;

/**
 * This class represents a source.
 */
public final class Source extends Identifiable {

    /**
     * This enumeration defines the possible types of sources.
     */
    public enum SourceType {

        /**
         * Text source type.
         */
        TEXT,

        /**
         * URL source type.
         */
        URL,

        /**
         * Material source type.
         */
        MATERIAL

    }

    private final SourceType type;
    private final String data;
    private SourceMaterial sourceMaterial;
    /**
     * Not serialized. Set only by the migration constructor and read back with getMigrationFact.
     */
    private transient Fact fact; // Used to pass info on migration fact

    // = Constructors ====================================================================================

    /**
     * Constructor.
     * <p>
     * If the source starts with one of the protocols of {@link FileTypes#URL_PROTOCOLS},
     * the source type is set to URL.
     *
     * @param data of the source
     */
    public Source(final String data) {

        // The type is derived before the null check of the general constructor, so null data fails
        // with a NullPointerException inside getSourceType.
        this(-1, getSourceType(data), data);

    }

    /**
     * Constructor for a specific source type.
     *
     * @param type of the source
     * @param data of the source
     */
    public Source(final SourceType type, final String data) {

        this(-1, type, data);

    }

    /**
     * Constructor for a specific id.
     * <p>
     * If the source starts with one of the protocols of {@link FileTypes#URL_PROTOCOLS},
     * the source type is set to URL.
     *
     * @param id of the source
     * @param data of the source
     */
    public Source(final int id, final String data) {

        this(id, getSourceType(data), data);

    }

    /**
     * Constructor for a specific id and source type.
     *
     * @param id of the source
     * @param type of the source
     * @param data of the source
     */
    public Source(final int id, final SourceType type, final String data) {

        this(id, type, data, null);
        // MATERIAL sources must be built from a SourceMaterial. This check runs after
        // construction, so the exception still prevents the object from being created.
        if ( type == SourceType.MATERIAL ) {
            throw new IllegalArgumentException("Invalid data type: " + type);
        }

    }

    /**
     * Constructor for a source material.
     *
     * @param sourceMaterial the source material
     */
    public Source(final SourceMaterial sourceMaterial) {

        this(-1, sourceMaterial);

    }

    /**
     * Constructor for a source material with a given id.
     *
     * @param id the id of this source
     * @param sourceMaterial the source material
     */
    public Source(final int id, final SourceMaterial sourceMaterial) {

        this(id, SourceType.MATERIAL, null, sourceMaterial);

    }

    /**
     * General constructor.
     *
     * @param id of the source
     * @param type of the source
     * @param data of the source
     * @param sourceMaterial of the source
     */
    private Source(final int id, final SourceType type, final String data, final SourceMaterial sourceMaterial) {

        super(id);
        // At least one of data or sourceMaterial is required; a MATERIAL source carries null data.
        if ( data == null && sourceMaterial == null ) {
            throw new NullPointerException("Invalid data / source material");
        }

        this.type = type;
        this.data = data;
        this.sourceMaterial = sourceMaterial;

    }

    /**
     * This constructor is for migration purposes only.
     *
     * @param id of the source
     * @param fact the fact
     */
    public Source(final int id, final Fact fact) {

        // Migration sources skip the data check: data is null and there is no material, so
        // getContent and toString return null.
        super(id);
        this.type = SourceType.TEXT;
        this.data = null;
        this.fact = fact;

    }

    /**
     * Copy constructor.
     *
     * @param source the source to copy
     */
    public Source(final Source source) {

        // A copy always gets the new id -1. The material is copied deeply; the migration fact is
        // not carried over.
        super(-1);
        type = source.type;
        if ( source.sourceMaterial != null ) {
            sourceMaterial = new SourceMaterial(source.sourceMaterial);
        }
        data = source.data;

    }

    // = General access methods ==========================================================================

    /**
     * Gets the type of source.
     *
     * @return the type of source
     */
    public SourceType getType() {

        return type;

    }

    public String getData() {

        return data;

    }

    /**
     * Returns the source material.
     *
     * @return the source material, or null if not set
     */
    public SourceMaterial getSourceMaterial() {

        return sourceMaterial;

    }

    /**
     * Sets the source material of this source.
     *
     * @param sourceMaterial the source material of this source
     */
    public void setSourceMaterial(final SourceMaterial sourceMaterial) {

        this.sourceMaterial = sourceMaterial;

    }

    public Material getMaterial() {

        return sourceMaterial != null ? sourceMaterial.getMaterial() : null;

    }

    /**
     * Returns whether the source material has a material.
     *
     * @return true if source material is present
     */
    public boolean hasMaterial() {

        return sourceMaterial != null;

    }

    public String getContent() {

        // A material's location takes precedence over the data text.
        return getMaterial() != null ? getMaterial().getLocation() : data;

    }

    /**
     * For migration purposes only.
     *
     * @return the migration fact
     */
    public Fact getMigrationFact() {

        return fact;

    }

    // = General methods =================================================================================

    /**
     * Returns if this source is equal to the given object.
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
        if ( obj instanceof Source ) {
            final Source other = (Source)obj;
            if ( type != other.type ) {
                return false;
            }
            if ( !Equality.areEqual(data, other.data) ) {
                return false;
            }
            return Equality.areEqual(sourceMaterial, other.sourceMaterial);
        }
        return false;

    }

    /**
     * @return a string representation of this source
     */
    @Override
    public String toString() {

        return getContent();

    }

    // === Private methods ===============================================================================

    private static SourceType getSourceType(final String data) {

        for ( String protocol: FileTypes.URL_PROTOCOLS ) {
            // A case-sensitive prefix match against the URL protocols; anything else is TEXT.
            if ( data.startsWith(protocol) ) {
                return SourceType.URL;
            }
        }
        return SourceType.TEXT;

    }

}
