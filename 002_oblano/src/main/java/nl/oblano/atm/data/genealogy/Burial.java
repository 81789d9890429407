package nl.oblano.atm.data.genealogy;

/**
 * This class contains a burial.
 */
public final class Burial extends LifeEvent {

    public enum Type{BURIAL, CREMATION}

    // Type of burial.
    private Type type;

    /**
     * Default constructor.
     */
    public Burial() {
        // A burial created without a type is a burial, not a cremation.
        this(Type.BURIAL);
    }

    /**
     * Constructor.
     * @param type type of burial
     */
    public Burial(final Type type) {
        this.type = type;
    }

    /**
     * Copy constructor.
     * @param burial burial to be copied
     */
    public Burial(final Burial burial) {
        // The date and source are deep-copied. The place is passed on as it is returned.
        this.type = burial.type;
        if(burial.hasDate()) {
            setDate(new QualifiedDate(burial.getDate()));
        }
        if(burial.hasPlace()) {
            setPlace(burial.getPlace());
        }
        if(burial.hasSource()) {
            setSource(new Source(burial.getSource()));
        }
    }

    /**
     * Returns the type of burial.
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * Sets the type of burial.
     * @param type the type
     */
    public void setType(final Type type) {
        this.type = type;
    }

    // Returns true if this object is equal to the parameter.
    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        } else if(o instanceof Burial) {
            final Burial b = (Burial)o;
            // Only the type is compared here. Date, place and source are left to LifeEvent.
            if(type != b.type) {
                return false;
            } else {
                return super.equals(o);
            }
        } else {
            return false;
        }
    }

}
