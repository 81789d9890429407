/*
 * Holds an annotation's text and a hidden flag as plain mutable state, without checks; hidden
 * starts false.
 */
package nl.oblano.atm.data.genealogy;

/**
 * This class represents an annotation.
 */
public final class Annotation {

    private String text;
    private boolean hidden;

    public String getText() {

        return text;

    }

    public void setText(final String text) {

        // Stored as given: null and empty text are kept unchanged, not turned into null.
        this.text = text;

    }

    public boolean isHidden() {

        return hidden;

    }

    public void setHidden(final boolean hidden) {

        this.hidden = hidden;

    }

}
