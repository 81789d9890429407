package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.FieldType;

/**
 * This class is the abstract super class for name fields.
 */
public abstract class NameField extends AbstractEntryField {

    /**
     * Constructor.
     *
     * @param app       the main application
     * @param fieldType the field type
     * @param service   the service
     * @param columns   the number of columns
     */
    public NameField(final MainWindow app, final FieldType fieldType, final ServiceType service, final int columns) {
        // All name fields use ActionType.NAME for their popup handler. Subclasses choose the field
        // type, the autocomplete service and the width.
        super(
                new AutocompleteField(app, fieldType, ActionType.NAME),
                app.getFileHandler().getAutocompleteServices().getService(service),
                columns);
    }

}
