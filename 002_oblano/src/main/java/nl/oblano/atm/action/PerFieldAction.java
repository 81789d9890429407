package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconFactory;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translator;

public final class PerFieldAction extends AppAction {

    private final MainWindow mainWindow;

    public PerFieldAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        setName(new EllipsisMessage("Action|Maintenance|PerField"));
        setTooltip(Translator.literal("Action|Maintenance|PerField"));
        setIcons(IconFactory.IconType.MAINTENANCE);
        setActionCommand("MaintenancePerFieldAction");
        setAccelerators(null, mainWindow.getSettings().getKeyStroke("MaintenancePerFieldAction"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        mainWindow.getFactEditor().stopEditing();
        mainWindow.getNavigator().showFieldMaintenance();
    }

}
