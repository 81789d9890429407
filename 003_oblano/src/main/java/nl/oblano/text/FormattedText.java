package nl.oblano.text;

import java.text.MessageFormat;
import java.util.Objects;

import nl.oblano.util.Equality;

/**
 * Represents a formatted text item.
 */
public final class FormattedText implements TextItem {

    private final String pattern;
    private final Object[] args;

    /**
     * Creates an instance of this class.
     * @param pattern the text to format
     * @param args optional arguments needed for the formatting
     */
    public FormattedText(final String pattern, final Object... args) {
        this.pattern = pattern;
        this.args = args;
    }

    /**
     * Equal when pattern and arguments match according to Equality.areEqual.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof FormattedText) {

            // Pattern and arguments must be equal
            if (!Equality.areEqual(pattern, ((FormattedText)obj).pattern)) {
                return false;
            }
            if (!Equality.areEqual(args, ((FormattedText)obj).args)) {
                return false;
            }

            return true;

        } else {

            return false;

        }

    }

    /**
     * Hash code based on the pattern, consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(pattern);
    }

    /**
     * Returns the string value of the text with formatted arguments.
     */
    @Override
    public String toString() {
        // Formatted on each call, with no resource lookup. Example: pattern "{0} of {1}" with args
        // 3 and 5 gives "3 of 5". A single quote escapes, so an apostrophe needs "''".
        return MessageFormat.format(pattern, args);
    }

}
