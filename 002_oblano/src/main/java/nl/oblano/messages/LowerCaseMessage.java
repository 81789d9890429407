/*
 * Lower-cases the text that MessageKey resolves, except when the JVM default locale equals
 * Locales.GERMAN. The check uses Locale.getDefault(), not the locale set in Messages.
 */
package nl.oblano.messages;

import java.util.Locale;

import nl.oblano.util.Locales;

/**
 * Just like `MessageKey`, but displays the label in lower case (unless locale is 'German').
 */
public class LowerCaseMessage extends MessageKey {

    public LowerCaseMessage(final String key, final Object... args) {
        super(key, args);
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        // Only another LowerCaseMessage can be equal, so a plain MessageKey with the same key and
        // arguments is not.
        if(!(obj instanceof LowerCaseMessage)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        if(!Locale.getDefault().equals(Locales.GERMAN)) {
            return super.toString().toLowerCase();
        }
        else {
            return super.toString();
        }
    }

}
