package nl.oblano.atm.data.genealogy;

/**
 * This class represents the relationship between two persons, typically
 * the partners of a family. The type of relationship is specified with the field
 * {@link Relationship.Type}.
 */
public final class Relationship extends LifeEvent {

    /**
     * Enumeration of possible relationship types.
     */
    public enum Type {

        /**
         * Type of a civil marriage.
         */
        MARRIAGE,

        /**
         * Type of a church marriage.
         */
        RELIGIOUS,

        /**
         * Type of a registered partnership.
         */
        PARTNERSHIP,

        /**
         * Type that indicates that the relationship between partners fits no other
         * category.
         */
        RELATIONSHIP,

        /**
         * Type that indicates that no such-defined relationship exists between partners,
         * but that they do have a relationship. In this case, other data of the relationship
         * can be relevant, see {@link LifeEvent}.
         */
        NONE

    }

    /**
     * Defaults to MARRIAGE with the no-argument constructor.
     */
    private Type type;

    // = Constructors ====================================================================================

    /**
     * Default constructor.
     *
     * @see Relationship.Type#MARRIAGE
     */
    public Relationship() {

        type = Type.MARRIAGE;

    }

    /**
     * Specific constructor.
     *
     * @param type the type of relationship
     */
    public Relationship(final Type type) {

        this.type = type;

    }

    /**
     * Copy constructor.
     *
     * @param relationship the relationship to copy
     */
    public Relationship(final Relationship relationship) {

        // Date and source are copied deeply; the place object is shared with the original.
        type = relationship.type;
        if ( relationship.hasDate() ) {
            setDate(new DateInfo(relationship.getDate()));
        }
        if ( relationship.hasPlace() ) {
            setPlace(relationship.getPlace());
        }
        if ( relationship.hasSource() ) {
            setSource(new Source(relationship.getSource()));
        }

    }

    // = General access methods ==========================================================================

    /**
     * Returns the type of this relationship.
     *
     * @return the type of this relationship
     * @see #setType(Relationship.Type)
     */
    public Type getType() {

        return type;

    }

    /**
     * Sets the type of this relationship.
     * <p>
     * The type should be one of {@link Relationship.Type}.
     *
     * @param type the type
     * @see #getType()
     */
    public void setType(final Type type) {

        this.type = type;

    }

    // = Generic Methods =================================================================================

    /**
     * Returns if this relationship has informative content, i e a type
     * differing of {@link Relationship.Type#NONE} or informative life event data.
     *
     * @return true if this relationship has informative content.
     */
    @Override
    public boolean isInformative() {

        // Only a NONE type without informative event data is not informative.
        return super.isInformative() || type != Type.NONE;

    }

    /**
     * Checks if this relationship is equal to the given object.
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
        if ( obj instanceof Relationship ) {
            final Relationship other = (Relationship)obj;
            // The type is checked before the event data from the superclass.
            if ( type != other.type ) {
                return false;
            }
            return super.equals(obj);
        }
        return false;

    }

    /**
     * @return a string representation of this relationship
     */
    @Override
    public String toString() {

        // For example "Relationship MARRIAGE <date> <place> [<source>]"; missing parts are left
        // out.
        String s = getClass().getSimpleName() + " " + type;
        if ( hasDate() ) {
            s += " " + getDate();
        }
        if ( hasPlace() ) {
            s += " " + getPlace();
        }
        if ( hasSource() ) {
            s += " [" + getSource() + "]";
        }
        return s;

    }

}
