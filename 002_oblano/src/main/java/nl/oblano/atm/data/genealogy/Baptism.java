package nl.oblano.atm.data.genealogy;

/**
 * Class for baptism info.
 */
public final class Baptism extends LifeEvent {

    public Baptism() {
    }

    /**
     * The date and source are deep-copied. The place text is shared.
     */
    public Baptism(final Baptism baptism) {
        if (baptism.hasDate()) {
            setDate(new QualifiedDate(baptism.getDate()));
        }
        if (baptism.hasPlace()) {
            setPlace(baptism.getPlace());
        }
        if (baptism.hasSource()) {
            setSource(new Source(baptism.getSource()));
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Baptism)) {
            return false;
        } else {
            return super.equals(o);
        }
    }

}
