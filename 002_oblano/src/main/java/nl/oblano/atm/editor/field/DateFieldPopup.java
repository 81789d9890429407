package nl.oblano.atm.editor.field;

import nl.oblano.application.widgets.PopupMenuHandler;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.PersonCalculateBirthDateAction;
import nl.oblano.atm.data.general.ActionType;

/**
 * This class represents the popup menu handler for a date field.
 */
public final class DateFieldPopup extends PopupMenuHandler {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public DateFieldPopup(final MainWindow app) {
        // Menu entries follow the order of these calls, with a null entry passed first.
        super(app);
        this.addAction(null);
        this.addAction(new PersonCalculateBirthDateAction(app));
        this.addAction(app.getViewModel().actionFor(ActionType.DATE, false));
    }
}
