package nl.oblano.atm.data.genealogy;

public final class MarriageBanns extends LifeEvent {

    public MarriageBanns() {
    }

    /**
     * Date and source are copied into new objects rather than shared; the place passes
     * through normalization again.
     */
    public MarriageBanns(MarriageBanns other) {
        if (other.hasDate()) {
            setDate(new QualifiedDate(other.getDate()));
        }
        if (other.hasPlace()) {
            setPlace(other.getPlace());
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
        // From this side, equality is limited to MarriageBanns instances, so other event types
        // with the same data are unequal.
        if (obj instanceof MarriageBanns) {
            return super.equals(obj);
        } else {
            return false;
        }
    }

}
