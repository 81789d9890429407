/*
 * Holds a MessageFormat pattern and its arguments, and formats them again on every toString call.
 * There is no bundle lookup, so the pattern text is shown as given. For example, the pattern "{0}
 * of {1}" with the arguments 2 and 5 gives "2 of 5".
 */
package nl.oblano.messages;

import java.text.MessageFormat;

import nl.oblano.util.Equality;

/**
 * This class is a container for a pattern and formatting arguments.
 * Pattern format is executed upon invocation of the `toString()` method.
 */

public final class FormattedMessage implements Translatable {

    private final String pattern;
    private final Object[] arguments;

    public FormattedMessage(final String pattern, final Object... arguments) {
        this.pattern = pattern;
        this.arguments = arguments;
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof FormattedMessage) {
            final FormattedMessage other = (FormattedMessage) obj;
            if(!Equality.equal(this.pattern, other.pattern)) {
                return false;
            }
            if(!Equality.equal(this.arguments, other.arguments)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the pattern feeds the hash, so messages that differ only in their arguments share a
     * hash value.
     */
    @Override
    public int hashCode() {
        return this.pattern == null ? 0 : this.pattern.hashCode();
    }

    @Override
    public String toString() {
        return MessageFormat.format(pattern, arguments);
    }

}
