package nl.oblano.application.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an option set.
 * @param <T> the type of the enum constants
 */
public abstract class OptionSet<T extends Enum<?>> {

    /**
     * The list of options.
     */
    private final List<EnumOption<T>> options;


    /**
     * Constructs a new OptionSet instance.
     */
    public OptionSet() {
        options = new ArrayList<>();
    }


    /**
     * Adds a new option to the set.
     * @param value the option enum constant
     * @param selected whether the option is selected
     */
    public void addOption(final T value, final boolean selected) {
        options.add(new EnumOption<>(value, selected));
    }

    /**
     * Returns the options.
     * @return the options
     */
    public List<EnumOption<T>> getOptions() {
        // The live list is returned, so changes made by the caller affect this set.
        return options;
    }

    /**
     * Returns a list with the selected enum constants.
     * @return a list with the selected enum constants
     */
    public List<T> getEnabledValues() {
        // The result follows the order in which options were added.
        List<T> result = new ArrayList<>();
        for (EnumOption<T> option: options) {
            if (option.getValue()) {
                result.add(option.getConstant());
            }
        }
        return result;
    }

    /**
     * Returns whether the option with the given enum constant is selected.
     * @param value the enum constant
     * @return true if the option with the given enum constant is selected
     */
    public boolean isSet(final T value) {
        for (EnumOption<T> option: options) {
            // Enum constants are compared by identity, and the first matching option decides. A
            // constant that was never added reads as false.
            if (option.getConstant() == value) {
                return option.getValue();
            }
        }
        return false;
    }

    /**
     * Selects or deselects the option with the given enum constant.
     * @param value the enum constant
     * @param selected whether the option should be selected
     */
    public void setValue(final T value, final boolean selected) {
        // Every option with this constant is updated; a constant that was never added is ignored
        // without notice.
        for (EnumOption<T> option: options) {
            if (option.getConstant() == value) {
                option.setValue(selected);
            }
        }
    }

    /**
     * Enables or disables the option with the given enum constant.
     * @param value the enum constant
     * @param enabled whether the option should be enabled
     */
    public void setEnabled(final T value, final boolean enabled) {
        for (EnumOption<T> option: options) {
            if (option.getConstant() == value) {
                option.setEnabled(enabled);
            }
        }
    }

}
