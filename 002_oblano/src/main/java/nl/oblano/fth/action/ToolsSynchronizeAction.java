/*
 * Routes synchronizing through the folder comparison. actionPerformed only triggers
 * "ToolsCompareFoldersAction", which compares the local and remote panel folders and shows the
 * result dialog.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.messages.EllipsisMessage;

/**
 * Synchronizes the local and remote folder: shows their comparison, where the differences are
 * synchronized.
 */
public final class ToolsSynchronizeAction extends AppAction {

    private final MainWindow application;

    public ToolsSynchronizeAction(final MainWindow application) {
        this.application = application;
        // Only a name and command are set here, with no tooltip, icon or accelerator.
        setName(new EllipsisMessage("Action|Tools|Synchronize"));
        setActionCommand("ToolsSynchronizeAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        application.getActionManager().trigger("ToolsCompareFoldersAction");
    }

}
