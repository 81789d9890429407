package nl.oblano.atm.data.genealogy;

public final class GenericLifeEvent extends LifeEvent {

    public GenericLifeEvent() {
    }

    /**
     * Date and source are copied into new objects rather than shared; the description passes
     * through normalization again.
     */
    public GenericLifeEvent(GenericLifeEvent other) {
        if (other.hasDate()) {
            setDate(new QualifiedDate(other.getDate()));
        }
        if (other.hasDescription()) {
            setDescription(other.getDescription());
        }
        if (other.hasSource()) {
            setSource(new Source(other.getSource()));
        }
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj the reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // From this side, equality is limited to GenericLifeEvent instances, so other event types
        // with the same data are unequal.
        if (obj instanceof GenericLifeEvent) {
            return super.equals(obj);
        } else {
            return false;
        }
    }

}
