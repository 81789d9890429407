package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.messages.Literals;

/**
 * Entry field for a surname.
 */
public final class SurnameField extends NameField {

    /**
     * Creates a new instance.
     * @param app  the main window
     */
    public SurnameField(MainWindow app) {

        // Uses the surname field type and the surname autocomplete service. 30 is passed on to
        // NameField.
        super(app, FieldType.SURNAME, ServiceType.SURNAME, 30);
        setTooltip(Literals.literal("Tip|Surname"));

    }

}
