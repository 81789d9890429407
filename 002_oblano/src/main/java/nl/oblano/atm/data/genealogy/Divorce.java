package nl.oblano.atm.data.genealogy;

/**
 * Class for divorce info.
 */
public final class Divorce extends LifeEvent {

    public Divorce() {
    }

    /**
     * The date and source are deep-copied. The place text is shared.
     */
    public Divorce(final Divorce divorce) {
        if (divorce.hasDate()) {
            setDate(new QualifiedDate(divorce.getDate()));
        }
        if (divorce.hasPlace()) {
            setPlace(divorce.getPlace());
        }
        if (divorce.hasSource()) {
            setSource(new Source(divorce.getSource()));
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Divorce)) {
            return false;
        } else {
            return super.equals(o);
        }
    }

}
