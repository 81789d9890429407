package nl.oblano.atm.data.genealogy;

import nl.oblano.util.Equality;

/**
 * Class for description info.
 */
public final class Description extends LifeEvent {

    /**
     * Kept apart from the inherited description, and both are copied and compared.
     */
    private String text;

    public Description() {
    }

    public Description(final Description description) {
        // Copies the text and description, and deep-copies the date and source.
        this.text = description.text;
        if (description.hasDate()) {
            setDate(new QualifiedDate(description.getDate()));
        }
        if (description.hasDescription()) {
            setDescription(description.getDescription());
        }
        if (description.hasSource()) {
            setSource(new Source(description.getSource()));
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
        } else if (o instanceof Description d) {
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
