/*
 * Describes where a piece of data comes from: plain text, a URL held as text, or attached source
 * material, optionally with a transient fact. The public constructors with text or material funnel
 * into a private one that requires at least one of the two. The one-string forms infer TEXT or URL
 * from AtmConstants.urlPrefixes. getContent, toString and hashCode use the material's display name
 * when there is material and the text otherwise, while equals compares the type, the text and the
 * material.
 */
package nl.oblano.atm.data.genealogy;

import nl.oblano.atm.AtmConstants;
import nl.oblano.util.Equality;

/**
 * Class for source information.
 */
public final class Source extends GenealogyObject {

    /**
     * Types of sources.
     */
    public enum DataType {
        TEXT,
        URL,
        MATERIAL
    }

    private final DataType type;
    private final String data;
    private SourceMaterial sourceMaterial;
    /**
     * Set only by the fact constructor and not carried over by the copy constructor; it is
     * transient, so it is null after deserialization.
     */
    private transient Fact fact;

    public Source(final String s) {
        // Gets id -1 and is typed URL when the string starts with any URL prefix, TEXT otherwise.
        // A null string fails with a NullPointerException, either in the prefix check or in the
        // private constructor.
        this(-1, getSourceType(s), s);
    }

    public Source(final DataType dataType, final String d) {
        this(-1, dataType, d);
    }

    public Source(final int id, final String s) {
        this(id, getSourceType(s), s);
    }

    public Source(final int id, final DataType dataType, final String d) {
        // The private constructor runs first, so null text fails with a NullPointerException
        // before the MATERIAL check. MATERIAL is refused because these forms carry no material
        // object.
        this(id, dataType, d, null);
        if (dataType == DataType.MATERIAL) {
            throw new IllegalArgumentException("Invalid data type: " + dataType);
        }
    }

    public Source(final SourceMaterial sourceMaterial) {
        this(-1, sourceMaterial);
    }

    public Source(final int id, final SourceMaterial sourceMaterial) {
        this(id, DataType.MATERIAL, null, sourceMaterial);
    }

    public Source(final int id, final Fact fact) {
        // Skips the private constructor, so this is the one form whose text and material can both
        // be null; getContent and toString then return null.
        super(id);
        this.type = DataType.TEXT;
        this.data = null;
        this.fact = fact;
    }

    private Source(
            final int id, final DataType type, final String data, final SourceMaterial sourceMaterial) {
        super(id);
        if (data == null && sourceMaterial == null) {
            throw new NullPointerException("Invalid data / source material");
        }
        this.type = type;
        this.data = data;
        this.sourceMaterial = sourceMaterial;
    }

    /**
     * The copy gets id -1, its own SourceMaterial and the same text, which is an immutable String.
     * It does not keep the fact.
     */
    public Source(final Source source) {
        super(-1);
        this.type = source.type;
        if (source.sourceMaterial != null) {
            this.sourceMaterial = new SourceMaterial(source.sourceMaterial);
        }
        this.data = source.data;
    }

    public DataType getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public SourceMaterial getSourceMaterial() {
        return sourceMaterial;
    }

    public void setSourceMaterial(final SourceMaterial sourceMaterial) {
        this.sourceMaterial = sourceMaterial;
    }

    public MediaPath getMainMaterial() {
        // Returns null for text and URL sources, which have no material.
        if (sourceMaterial != null) {
            return sourceMaterial.getFirstFile();
        } else {
            return null;
        }
    }

    public boolean hasMaterial() {
        return sourceMaterial != null;
    }

    public String getContent() {
        if (sourceMaterial != null) {
            return sourceMaterial.getDisplayName();
        } else {
            return data;
        }
    }

    public Fact getMigrationFact() {
        return this.fact;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Source s) {
            if (this.type != s.type) {
                return false;
            } else if (!Equality.equal(this.data, s.data)) {
                return false;
            } else return Equality.equal(this.sourceMaterial, s.sourceMaterial);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 7;
        // Hashes the enum's name string, which, unlike the enum's identity hash, stays the same
        // across runs; a null content adds 0.
        result = 31 * result + type.name().hashCode();
        result = 31 * result + (getContent() == null ? 0 : getContent().hashCode());
        return result;
    }

    @Override
    public String toString() {
        return getContent();
    }

    private static DataType getSourceType(final String s) {
        for (String prefix: AtmConstants.urlPrefixes) {
            // The first matching prefix decides; a string matching none is TEXT.
            if (s.startsWith(prefix)) {
                return DataType.URL;
            }
        }
        return DataType.TEXT;
    }

}
