package nl.oblano.application.data;

import nl.oblano.messages.EnumLabel;

/**
 * This class represents an enum option.
 * @param <T> the type of the enum
 */
public class EnumOption<T extends Enum<?>> extends Option {

    /**
     * The enum constant represented by this option.
     */
    private final T constant;


    /**
     * Constructs a new EnumOption instance.
     * @param value the enum constant
     * @param selected whether the option is selected
     */
    public EnumOption(final T value, final boolean selected) {
        // The label is derived from the constant. The inherited boolean value holds the selection,
        // while the field constant holds the constant itself.
        super(new EnumLabel<>(value), selected);
        this.constant = value;
    }


    /**
     * Returns the enum constant represented by this option.
     * @return the enum constant represented by this option
     */
    public T getConstant() {
        return constant;
    }
}
