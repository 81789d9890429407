package nl.oblano.atm.data.genealogy;

/**
 * Class for occupation info.
 */
public final class Occupation extends LifeEvent {

    public Occupation() {
    }

    /**
     * The date and source are deep-copied. The description text is shared.
     */
    public Occupation(final Occupation occupation) {
        if (occupation.hasDate()) {
            setDate(new QualifiedDate(occupation.getDate()));
        }
        if (occupation.hasDescription()) {
            setDescription(occupation.getDescription());
        }
        if (occupation.hasSource()) {
            setSource(new Source(occupation.getSource()));
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Occupation)) {
            return false;
        } else {
            return super.equals(o);
        }
    }

}
