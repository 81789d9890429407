/*
 * Completes one general field type: the full value list and the values of given persons both come
 * from the file handler's field values store for the field set at construction, and case
 * sensitivity is fixed by the constructor argument.
 */
package nl.oblano.atm.autocomplete;

import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.FieldType;

/**
 * Autocomplete functionality for general fields.
 *
 */
public final class FieldAutocomplete extends AbstractAutocomplete {

    private final MainWindow app;
    private final FieldType fieldType;


    public FieldAutocomplete(final MainWindow app, final FieldType fieldType, final boolean caseSensitive) {
        super(caseSensitive);
        this.app = app;
        this.fieldType = fieldType;
    }

    @Override
    protected List<String> loadValues() {
        return app.getFileHandler().getFieldValues().getFieldValues(fieldType);
    }

    @Override
    protected List<String> loadValuesFor(final List<Person> persons) {
        return app.getFileHandler().getFieldValues().getFieldValuesIn(fieldType, persons);
    }

    @Override
    public String toString() {
        return "Service-" + fieldType;
    }

}
