package nl.oblano.atm.editor.field;

import nl.oblano.application.widgets.EnumCheckBox;

/**
 * Enumeration-based deselectable check box for option fields.
 * On request, all selections can be cancelled.
 */
public final class EnumDeselectableItem<T extends Enum<?>> extends EnumCheckBox<T> implements Resettable {

    /**
     * Creates a new instance.
     * @param value  the value
     */
    public EnumDeselectableItem(T value) {

        // The enum constant is handed to EnumCheckBox as this box's value.
        super(value);

    }

    @Override
    public void reset() {
        // Resetting only deselects the box; the value given at construction stays.
        setSelected(false);
    }

}
