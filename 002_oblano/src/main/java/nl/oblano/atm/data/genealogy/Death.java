package nl.oblano.atm.data.genealogy;

import nl.oblano.util.Equality;

/**
 * Class for death info.
 */
public final class Death extends LifeEvent {

    /**
     * Kept apart from the inherited place, and both are copied and compared.
     */
    private String text;

    public Death() {
    }

    public Death(final Death death) {
        // Copies the text and place, and deep-copies the date and source.
        this.text = death.text;
        if (death.hasDate()) {
            setDate(new QualifiedDate(death.getDate()));
        }
        if (death.hasPlace()) {
            setPlace(death.getPlace());
        }
        if (death.hasSource()) {
            setSource(new Source(death.getSource()));
        }
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    @Override
    public boolean hasDateOrDescription() {
        // Any non-null text counts as content, including an empty string.
        return super.hasDateOrDescription() || this.text != null;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Death d) {
            // The text is compared first, then the inherited state.
            if (!Equality.equal(this.text, d.text)) {
                return false;
            }
            return super.equals(o);
        } else {
            return false;
        }
    }

}
