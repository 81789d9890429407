package nl.oblano.atm.data.genealogy;

/**
 * Class for birth info.
 */
public final class Birth extends LifeEvent {

    private boolean confirmed;

    public Birth() {
    }

    public Birth(final Birth birth) {
        // Copies the flag and deep-copies the date and source.
        this.confirmed = birth.confirmed;
        if (birth.hasDate()) {
            setDate(new QualifiedDate(birth.getDate()));
        }
        if (birth.hasDescription()) {
            setDescription(birth.getDescription());
        }
        if (birth.hasSource()) {
            setSource(new Source(birth.getSource()));
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(final boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public boolean hasDateOrDescription() {
        // A confirmed flag counts as content even without a date or description.
        return super.hasDateOrDescription() || confirmed;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Birth c) {
            // The flag is compared first, then the inherited state.
            if (this.confirmed != c.confirmed) {
                return false;
            }
            return super.equals(o);
        } else {
            return false;
        }
    }

}
