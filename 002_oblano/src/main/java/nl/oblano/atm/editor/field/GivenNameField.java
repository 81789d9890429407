package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.messages.Literals;

/**
 * This class represents the given name field component.
 */
public final class GivenNameField extends NameField {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public GivenNameField(final MainWindow app) {
        // Given names get 30 columns, wider than the 10 used for nicknames and patronymics.
        super(app, FieldType.GIVEN_NAME, ServiceType.GIVEN_NAME, 30);
        setTooltip(Literals.literal("Tip|GivenName"));
    }

}
