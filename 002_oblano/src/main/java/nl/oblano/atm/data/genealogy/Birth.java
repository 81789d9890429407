/*
 * A life event for a birth that adds a stillborn flag to the inherited date, place and source; the
 * flag takes part in copying, in the content check and in equality.
 */
package nl.oblano.atm.data.genealogy;

/**
 * Class for birth info.
 */
public final class Birth extends LifeEvent {

    private boolean stillborn;

    public Birth() {
    }

    /**
     * Copies the flag and the place reference as they are, but builds new QualifiedDate and Source
     * objects so the copy has its own date and source; parts the original lacks stay unset.
     */
    public Birth(final Birth birth) {
        this.stillborn = birth.stillborn;
        if (birth.hasDate()) {
            setDate(new QualifiedDate(birth.getDate()));
        }
        if (birth.hasPlace()) {
            setPlace(birth.getPlace());
        }
        if (birth.hasSource()) {
            setSource(new Source(birth.getSource()));
        }
    }

    public boolean isStillborn() {
        return stillborn;
    }

    public void setStillborn(final boolean stillborn) {
        this.stillborn = stillborn;
    }

    @Override
    public boolean hasDateOrDescription() {
        // A stillborn flag counts as content even without a date or place.
        return super.hasDateOrDescription() || stillborn;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Birth c) {
            // A differing flag rejects the match at once; otherwise the inherited comparison
            // decides.
            if (this.stillborn != c.stillborn) {
                return false;
            }
            return super.equals(o);
        } else {
            return false;
        }
    }

}
