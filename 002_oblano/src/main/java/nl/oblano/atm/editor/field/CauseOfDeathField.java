package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.FieldType;

/**
 * This class represents the cause of death field component.
 */
public final class CauseOfDeathField extends AbstractEntryField {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public CauseOfDeathField(final MainWindow app) {
        // The autocomplete field is the popup handler, and the cause-of-death service supplies the
        // autocomplete model. The field is 25 columns wide.
        super(
                new AutocompleteField(app, FieldType.CAUSE_OF_DEATH, ActionType.DATA_ENTRY),
                app.getFileHandler().getAutocompleteServices().getService(ServiceType.CAUSE_OF_DEATH),
                25);
    }

}
