package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.connection.DebugDialog;
import nl.oblano.messages.EllipsisMessage;

/**
 * Shows the dialog that switches debug logging per group.
 */
public final class ToolsDebugAction extends AppAction {

    private final MainWindow application;

    public ToolsDebugAction(final MainWindow application) {
        this.application = application;
        setName(new EllipsisMessage("Action|Tools|Debug"));
        setIcons(IconLibrary.IconName.BUG);
        setActionCommand("ToolsDebugAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Built on every showing, so it shows the groups as saved in the settings.
        new DebugDialog(application).setVisible(true);
    }

}
