package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.FieldType;

/**
 * This class represents the place field component.
 */
public final class PlaceField extends AbstractEntryField {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public PlaceField(final MainWindow app) {
        // The place field uses ActionType.PLACE for its popup handler and is 25 columns wide.
        super(
                new AutocompleteField(app, FieldType.PLACE, ActionType.PLACE),
                app.getFileHandler().getAutocompleteServices().getService(ServiceType.PLACE),
                25);
    }

}
