/*
 * Menu and toolbar action that ends any fact edit in progress and then opens the per-field
 * maintenance view through the navigator.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

public final class PerFieldAction extends AppAction {

    private final MainWindow mainWindow;

    public PerFieldAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        setName(new EllipsisMessage("Action|Maintenance|PerField"));
        setTooltip(Literals.literal("Action|Maintenance|PerField"));
        setIcons(IconLibrary.IconName.MAINTENANCE);
        setActionCommand("MaintenancePerFieldAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("MaintenancePerFieldAction"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        // Editing is stopped before the navigator switches view, so any pending edit in the fact
        // editor is ended first.
        mainWindow.getFactEditor().stopEditing();
        mainWindow.getNavigator().showFieldMaintenance();
    }

}
