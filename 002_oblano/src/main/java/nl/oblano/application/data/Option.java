package nl.oblano.application.data;

import nl.oblano.messages.Translatable;

/**
 * This class represents an option.
 */
public class Option {

    /**
     * The option text.
     */
    private final Translatable label;

    /**
     * The value.
     */
    private boolean value;

    /**
     * Flag indicating whether the option should be enabled.
     */
    private boolean enabled;


    /**
     * Constructs a new Option instance.
     * @param label the option text
     * @param value the value
     */
    public Option(final Translatable label, final boolean value) {
        this.label = label;
        this.value = value;
        // A new option always starts enabled. value and enabled are independent, so a disabled
        // option keeps and reports its value.
        enabled = true;
    }


    /**
     * Returns the option text.
     * @return the option text
     */
    public Translatable getLabel() {
        return label;
    }

    /**
     * Returns the option value.
     * @return the option value
     */
    public boolean getValue() {
        return value;
    }

    /**
     * Sets the option value.
     * @param value the option value
     */
    public void setValue(final boolean value) {
        this.value = value;
    }

    /**
     * Returns true if the option should be enabled.
     * @return true if the option should be enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the option should be enabled.
     * @param enabled true if the option should be enabled
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
