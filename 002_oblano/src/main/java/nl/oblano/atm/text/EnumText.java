package nl.oblano.atm.text;

import nl.oblano.messages.EnumLabel;

/**
 * Formats an enum constant as text.
 *
 * @param <T> type
 */
public final class EnumText<T extends Enum<?>> extends EnumLabel<T> {

    /**
     * Creates an enum text.
     *
     * @param value the enum constant to format
     */
    public EnumText(final T value) {
        // The text is looked up in Texts.enumText, which caches it per constant until the locale
        // changes.
        super(value);
    }

    /**
     * Returns a string representation of a enum constant.
     *
     * @return the enum constant
     */
    @Override
    public String toString() {
        // Returns null when the wrapped value is null.
        return Texts.enumText(getValue());
    }

}
