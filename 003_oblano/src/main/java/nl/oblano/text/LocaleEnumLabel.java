package nl.oblano.text;

import java.util.Locale;

import nl.oblano.util.Locales;

/**
 * Represents a label of an enumeration value which is converted to lower case in other locales than
 * the Dutch one.
 */
public class LocaleEnumLabel<T extends Enum<?>> extends EnumLabel<T> {

    public LocaleEnumLabel(final T value) {
        super(value);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // A plain EnumLabel with the same value is equal to this label, as it is the other way round.
        if (!(obj instanceof EnumLabel)) {
            return false;
        }

        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Compared with the JVM default locale, not Messages.getLocale(). Only an exact match with
        // Locales.dutch() keeps the capitalization.
        if (Locale.getDefault().equals(Locales.dutch())) {
            return super.toString();
        } else {
            return super.toString().toLowerCase();
        }
    }

}
