package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.DebugAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.connection.DebugDialog;

/**
 * Shows the dialog that switches debug logging per group.
 */
public final class ToolsDebugAction extends DebugAction {

    private final MainWindow application;

    public ToolsDebugAction(final MainWindow application) {
        super(application);
        this.application = application;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Built on every showing, so it shows the groups as saved in the settings.
        new DebugDialog(application).setVisible(true);
    }

}
