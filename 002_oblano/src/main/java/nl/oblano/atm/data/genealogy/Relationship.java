/*
 * A life event for a relationship. It adds a relationship kind to the inherited date, place and
 * source. The kind takes part in copying, in the content check, in equality and in the text form,
 * and the NONE constant is the only kind the content check ignores.
 */
package nl.oblano.atm.data.genealogy;

/**
 * Class for relationship information.
 */
public final class Relationship extends LifeEvent {

    /**
     * Relationship type.
     */
    public enum Type {
        MARRIAGE,
        RELIGIOUS,
        PARTNERSHIP,
        RELATIONSHIP,
        NONE
    }

    private Type type;

    /**
     * Defaults to MARRIAGE, which hasDateOrDescription counts as content, so even a new, otherwise
     * empty relationship reports content.
     */
    public Relationship() {
        this.type = Type.MARRIAGE;
    }

    public Relationship(final Type type) {
        // Stored as given; a null type also counts as content, since the check excludes only NONE.
        this.type = type;
    }

    /**
     * The date and source are deep-copied. The place text is shared.
     */
    public Relationship(final Relationship relationship) {
        this.type = relationship.type;
        if (relationship.hasDate()) {
            setDate(new QualifiedDate(relationship.getDate()));
        }
        if (relationship.hasPlace()) {
            setPlace(relationship.getPlace());
        }
        if (relationship.hasSource()) {
            setSource(new Source(relationship.getSource()));
        }
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public boolean hasDateOrDescription() {
        // Any type other than NONE counts as content, so a relationship with no date or
        // place still reports true.
        return super.hasDateOrDescription() || this.type != Type.NONE;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Relationship r) {
            // Enum constants are compared by identity, which is exact for enums, before the
            // inherited comparison runs.
            if (this.type != r.type) {
                return false;
            }
            return super.equals(o);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Builds text such as "Relationship MARRIAGE" followed by the date, the place and the
        // bracketed source, each only when present and all separated by spaces.
        String result = getClass().getSimpleName() + " " + type;
        if (hasDate()) {
            result += " " + getDate();
        }
        if (hasPlace()) {
            result += " " + getPlace();
        }
        if (hasSource()) {
            result += " [" + getSource() + "]";
        }
        return result;
    }
}
