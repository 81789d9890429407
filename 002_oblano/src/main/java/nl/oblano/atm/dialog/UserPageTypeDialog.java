package nl.oblano.atm.dialog;

import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.reporting.UserPageType;
import nl.oblano.messages.Literals;

/**
 * Dialog for choosing a user page type.
 */
public final class UserPageTypeDialog extends EnumDialog<UserPageType> {

    /**
     * Constructor.
     *
     * @param mainWindow the main window.
     */
    public UserPageTypeDialog(final MainWindow mainWindow) {
        // Offers every UserPageType constant. The OK button takes the text of the user-page
        // reporting action.
        super(mainWindow,
              UserPageType.values(),
              Literals.literal("Title|UserPageType"));
        setOkText(ActionType.REPORTING_USER_PAGE.getLabel());
    }

}
