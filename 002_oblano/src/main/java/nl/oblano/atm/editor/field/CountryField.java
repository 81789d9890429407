package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.ActionType;

/**
 * This class represents the country field component.
 */
public final class CountryField extends AbstractEntryField {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public CountryField(final MainWindow app) {
        // Unlike the place and cause-of-death fields, this popup handler is given no field type.
        super(
                new AutocompleteField(app, ActionType.DATA_ENTRY),
                app.getFileHandler().getAutocompleteServices().getService(ServiceType.COUNTRY),
                25);
    }

}
