package nl.oblano.messages;

import java.util.Map;
import java.util.TreeMap;

/**
 * Provides cached translatable objects for literal keys; the key is
 * resolved through the Messages class when displayed.
 */

public final class Literals {

    /**
     * Repeated requests for the same literal return the same instance. TreeMap rejects a null
     * literal with NullPointerException.
     */
    private static final Map<String, Translatable> cache;

    static {
        cache = new TreeMap<>();
    }

    public static Translatable literal(final String literal) {
        Translatable translatable = cache.get(literal);
        if(translatable == null) {
            translatable = new LiteralText(literal);
            cache.put(literal, translatable);
        }
        return translatable;
    }

    /**
     * This class enables the text for literal keys to be treated
     * by the Messages class.
     */
    private static class LiteralText implements Translatable {

        private final String text;

        /**
         * The text is kept as a key and resolved on each toString(), so it follows the current
         * locale.
         */
        LiteralText(final String text) {
            this.text = text;
        }

        @Override
        public boolean equals(final Object obj) {
            if(obj == this) {
                return true;
            }
            if(obj instanceof LiteralText) {
                final LiteralText other = (LiteralText) obj;
                return this.text.equals(other.text);
            }
            return false;
        }

        @Override
        public String toString() {
            return Messages.getText(text);
        }
    }

}
