package nl.oblano.atm.editor.field;

import nl.oblano.application.widgets.PopupMenuHandler;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.MaintenanceFieldAction;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.FieldType;

/**
 * Pop-up menu for entry fields.
 */
public class AutocompleteField extends PopupMenuHandler {

    /**
     * Creates a new instance of an entry field pop-up menu with the actions for the given field type.
     * @param app       the main window
     * @param fieldType the field type
     */
    public AutocompleteField(MainWindow app, FieldType fieldType) {

        // Adds only the field-type group; no extra action.
        this(app, fieldType, null);

    }

    /**
     * Creates a new instance of an entry field pop-up menu without field type actions.
     * @param app  the main window
     * @param action  action type to be added to the pop-up menu
     */
    public AutocompleteField(MainWindow app, ActionType action) {

        // Adds only the given action; no field-type group.
        this(app, null, action);

    }

    /**
     * Creates a new instance of an entry field pop-up menu.
     * @param app       the main window
     * @param fieldType the field type (may be {@literal null} if no field type actions should be added)
     * @param action    the action type to be added to the pop-up menu (may be {@literal null} to indicate that
     *                  no action should be added)
     */
    public AutocompleteField(MainWindow app, FieldType fieldType, ActionType action) {

        super(app);

        if (fieldType != null) {
            // Each group starts with addAction(null), so both groups are set apart in the same
            // way.
            addAction(null);
            // The action key is derived from the field type, so a matching action must be
            // registered for it.
            addAction(app.getViewModel().getAction(MaintenanceFieldAction.getFieldActionKey(fieldType)));
            addAction(app.getViewModel().getAction("AutocompleteCleanUpAction"));
        }

        if (action != null) {
            addAction(null);
            addAction(app.getViewModel().actionFor(action, false));
        }

    }

}
