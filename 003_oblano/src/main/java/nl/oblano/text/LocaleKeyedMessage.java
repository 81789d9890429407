package nl.oblano.text;

import java.util.Locale;

import nl.oblano.util.Locales;

/**
 * Represents a message which must be looked up in the text resources and which is converted to lower case
 * in other locales than the Dutch one.
 */
public class LocaleKeyedMessage extends KeyedMessage {

    /**
     * Creates an instance of this class.
     * @param key the key to look up in the text resources
     * @param args the arguments of the message
     */
    public LocaleKeyedMessage(final String key, final Object... args) {
        super(key, args);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Not equal to a plain KeyedMessage with the same key and arguments.
        if (!(obj instanceof LocaleKeyedMessage)) {
            return false;
        }

        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Uses the JVM default locale, not Messages.getLocale(). In any other locale the whole
        // formatted message is lowercased, including its arguments.
        if (Locale.getDefault().equals(Locales.dutch())) {
            return super.toString();
        } else {
            return super.toString().toLowerCase();
        }
    }

}
