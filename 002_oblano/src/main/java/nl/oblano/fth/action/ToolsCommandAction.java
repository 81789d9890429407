/*
 * Opens the dialog for running commands on the server. The dialog is created on the first call,
 * and the same instance is shown on each later call, so whatever it holds stays between showings.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.connection.CommandDialog;
import nl.oblano.messages.EllipsisMessage;

/**
 * Shows the dialog that runs commands on the server.
 */
public final class ToolsCommandAction extends AppAction {

    private final MainWindow application;

    private CommandDialog dialog;

    public ToolsCommandAction(final MainWindow application) {
        this.application = application;
        // The name is built as an EllipsisMessage rather than a plain literal. Unlike most actions
        // here, it sets no tooltip or icon.
        setName(new EllipsisMessage("Action|Tools|Command"));
        setActionCommand("ToolsCommandAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("ToolsCommandAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (dialog == null) {
            dialog = new CommandDialog(application);
        }
        dialog.setVisible(true);
    }

}
