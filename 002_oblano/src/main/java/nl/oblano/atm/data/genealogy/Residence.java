package nl.oblano.atm.data.genealogy;

/**
 * Class for residence info.
 */
public final class Residence extends LifeEvent {

    public Residence() {
    }

    /**
     * The date and source are deep-copied. The description text is shared.
     */
    public Residence(final Residence residence) {
        if (residence.hasDate()) {
            setDate(new QualifiedDate(residence.getDate()));
        }
        if (residence.hasDescription()) {
            setDescription(residence.getDescription());
        }
        if (residence.hasSource()) {
            setSource(new Source(residence.getSource()));
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Residence)) {
            return false;
        } else {
            return super.equals(o);
        }
    }

}
