/*
 * Wraps a fixed string as a TextItem that is shown unchanged, with no resource lookup or
 * formatting; two instances are equal when Equality.areEqual accepts their texts.
 */
package nl.oblano.text;

import nl.oblano.util.Equality;

/**
 * Represents raw text which needs no translation or formatting.
 */
public class RawText implements TextItem {

    private final String text;

    public RawText(final String text) {
        this.text = text;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof RawText) {

            // Texts must be equal
            if (!Equality.areEqual(text, ((RawText)obj).text)) {
                return false;
            }

            return true;

        } else {

            return false;

        }

    }

    @Override
    public String toString() {
        // Returned as given, so a null text gives a null display string.
        return text;
    }

}
