package nl.oblano.atm.text;

import nl.oblano.text.EnumLabel;

/**
 * Shows an enum value by its translated name.
 * @param <T> the enum type
 */
public final class EnumText<T extends Enum<?>> extends EnumLabel<T> {

    public EnumText(final T enumValue) {
        super(enumValue);
    }

    @Override
    public String toString() {
        // Uses the cached name from TextManager, which is recomputed after a locale change.
        return TextManager.enumName(getValue());
    }
}
