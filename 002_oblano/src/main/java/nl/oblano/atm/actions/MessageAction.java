/*
 * Base for actions that show text in one TextViewerDialog. The dialog is created with the first
 * message and reused afterwards with its title replaced. The two-argument overload shows messages
 * modally.
 */
package nl.oblano.atm.actions;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.dialog.TextViewerDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Translatable;

/**
 * Abstract super class for simple message actions.
 */

public abstract class MessageAction extends AppAction {

    private final MainWindow app;
    private TextViewerDialog dialog;

    public MessageAction(final MainWindow app) {

        super();

        this.app = app;

    }

    public void showMessage(final Translatable title, final String message) {

        showMessage(title, message, true);

    }

    public void showMessage(final Translatable title, final String message, final boolean modal) {

        if(this.dialog == null) {

            this.dialog = new TextViewerDialog(this.app, title);

        } else {

            this.dialog.setDialogTitle(title);

        }

        // Set on every call because the reused dialog would otherwise keep the modality of the
        // previous message.
        this.dialog.setModal(modal);

        this.dialog.showText(message);

    }

}
