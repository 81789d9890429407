package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.ActionType;

/**
 * Entry field for a street name.
 */
public final class StreetField extends AbstractEntryField {

    /**
     * Creates a new instance.
     * @param app  the main window
     */
    public StreetField(MainWindow app) {

        // Uses a data-entry pop-up without field-type actions and the street autocomplete service.
        // 25 is passed on to the superclass.
        super(new AutocompleteField(app, ActionType.DATA_ENTRY),
                app.getFileHandler().getAutocompleteServices().getService(ServiceType.STREET),
                25);

    }

}
