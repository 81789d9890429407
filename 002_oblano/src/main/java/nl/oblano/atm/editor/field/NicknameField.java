package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.messages.Literals;

/**
 * This class represents the nickname field component.
 */
public final class NicknameField extends NameField {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public NicknameField(final MainWindow app) {
        // The nickname field is 10 columns wide, a third of the given-name field.
        super(app, FieldType.NICKNAME, ServiceType.NICKNAME, 10);
        setTooltip(Literals.literal("Tip|Nickname"));
    }

}
