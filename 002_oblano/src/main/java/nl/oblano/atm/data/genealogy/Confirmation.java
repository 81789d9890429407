package nl.oblano.atm.data.genealogy;

/**
 * Class for confirmation info.
 */
public final class Confirmation extends LifeEvent {

    private boolean confirmed;

    public Confirmation() {
    }

    public Confirmation(final Confirmation confirmation) {
        // Copies the flag and deep-copies the date and source.
        this.confirmed = confirmation.confirmed;
        if (confirmation.hasDate()) {
            setDate(new QualifiedDate(confirmation.getDate()));
        }
        if (confirmation.hasDescription()) {
            setDescription(confirmation.getDescription());
        }
        if (confirmation.hasSource()) {
            setSource(new Source(confirmation.getSource()));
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
        } else if (o instanceof Confirmation c) {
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
