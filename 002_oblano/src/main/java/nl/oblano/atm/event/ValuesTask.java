package nl.oblano.atm.event;

import java.util.EventObject;
import java.util.List;

import nl.oblano.atm.data.general.FieldType;

/**
 * Event carrying a field type and its values.
 */
public final class ValuesTask extends EventObject {

    private final FieldType fieldType;
    private final List<String> values;


    public ValuesTask(final Object source, final FieldType fieldType, final List<String> values) {
        super(source);
        this.fieldType = fieldType;
        // The list is stored as passed, so later changes by the caller show up here.
        this.values = values;
    }


    /**
     * Gets the field type.
     *
     * @return the field type
     */
    public FieldType getFieldType() {
        return fieldType;
    }


    /**
     * Returns the list of values.
     *
     * @return the list of values.
     */
    public List<String> getValues() {
        return values;
    }


    @Override
    public String toString() {
        // Only the field type is printed, not the values.
        return "FieldType: " + fieldType;
    }
}
