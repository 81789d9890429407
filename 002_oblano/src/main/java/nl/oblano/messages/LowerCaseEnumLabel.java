package nl.oblano.messages;

import java.util.Locale;

import nl.oblano.util.Locales;

/**
 * Just like EnumLabel, but displays the label in lower case (unless locale is 'German').
 * @param <T> enum type
 */

public class LowerCaseEnumLabel<T extends Enum<?>> extends EnumLabel<T> {

    public LowerCaseEnumLabel(final T value) {
        super(value);
    }

    /**
     * A plain EnumLabel with the same value is equal too, as it is the other way round.
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof EnumLabel)) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * This checks the JVM default locale, not the locale set through Messages.setLocale. German
     * text is kept as translated.
     */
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
