package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.messages.Literals;

/**
 * This class represents the patronymic field component.
 */
public final class PatronymicField extends NameField {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public PatronymicField(final MainWindow app) {
        // The patronymic field is 10 columns wide, the same as the nickname field.
        super(app, FieldType.PATRONYMIC, ServiceType.PATRONYMIC, 10);
        setTooltip(Literals.literal("Tip|Patronymic"));
    }

}
