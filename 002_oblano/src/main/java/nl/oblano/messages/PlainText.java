/*
 * toString returns the wrapped text untouched, with no bundle lookup or formatting, so a '|' in
 * the text is never treated as a key.
 */
package nl.oblano.messages;

import nl.oblano.util.Equality;

/**
 * This class is used to wrap pure text for use in places
 * that require translatable objects.
 */

public class PlainText implements Translatable {

    /**
     * Shared instance that holds the empty string.
     */
    public static Translatable EMPTY = new PlainText("");

    private final String text;

    public PlainText(final String text) {
        this.text = text;
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof PlainText) {
            final PlainText other = (PlainText) obj;
            if(!Equality.equal(this.text, other.text)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }

    @Override
    public String toString() {
        // Returns null when the object was built with null text.
        return text;
    }

}
