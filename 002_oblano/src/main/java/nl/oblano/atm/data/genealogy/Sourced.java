/*
 * A base for objects that may carry a single optional Source, where null means there is none. The
 * has-checks return false in that case instead of failing, so callers need not test for null
 * first. equals looks only at the attached source.
 */
package nl.oblano.atm.data.genealogy;

import java.io.Serializable;

import nl.oblano.util.Equality;

/**
 * Describes an object which can have a source attached to it.
 */
public abstract class Sourced implements Serializable {

    private Source source;

    public void setSource(final Source source) {
        this.source = source;
    }

    public Source getSource() {
        return source;
    }

    public boolean hasSource() {
        return source != null;
    }

    public boolean hasSource(final Source.DataType dataType) {
        // False when there is no source, whatever type is asked for.
        return source != null && source.getType() == dataType;
    }

    public boolean hasMaterial() {
        return source != null && source.hasMaterial();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Sourced s) {
            return Equality.equal(this.source, s.source);
        } else {
            return false;
        }
    }

}
