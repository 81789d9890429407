package nl.oblano.atm.relatives;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.QualityUncertainAction;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.RelationRole;

/**
 * This class defines the popup listener for the relatives table of partners.
 */
public final class PartnerPopupListener extends TablePopupListener {

    /**
     * Creates a new popup listener.
     *
     * @param mainWindow  the main window
     * @param table       the table to which the listener is attached
     */
    public PartnerPopupListener(final MainWindow mainWindow, final PersonTable table) {
        // The menu is built in a static method because it must exist before the superclass
        // constructor runs.
        super(mainWindow, table, createPartnerMenu(mainWindow));
    }

    /**
     * Creates the popupmenu.
     *
     * @param mainWindow  the main window
     */
    private static ActionPopupMenu createPartnerMenu(final MainWindow mainWindow) {

        final ActionPopupMenu actionPopupMenu = new ActionPopupMenu();

        // Every name must match an action registered in the view model. Separators group the edit,
        // order, quality and navigation entries.
        actionPopupMenu.add(mainWindow.getViewModel().getAction("PartnerAddAction"));
        actionPopupMenu.add(mainWindow.getViewModel().getAction("PartnerDeleteAction"));
        actionPopupMenu.add(mainWindow.getViewModel().getAction("PartnerConnectAction"));
        actionPopupMenu.add(mainWindow.getViewModel().getAction("PartnerDisconnectAction"));
        actionPopupMenu.addSeparator();
        actionPopupMenu.add(mainWindow.getViewModel().getAction("PartnerOrderAction"));
        actionPopupMenu.addSeparator();
        // The quality action name is derived from the PARTNER role, so this entry targets the
        // partner link.
        actionPopupMenu.add(mainWindow.getViewModel().getAction(QualityUncertainAction.actionName(RelationRole.PARTNER)));
        actionPopupMenu.addSeparator();
        actionPopupMenu.add(mainWindow.getViewModel().getAction("GoToPersonAction"));
        actionPopupMenu.add(mainWindow.getViewModel().actionFor(ActionType.CONNECTIONS, false));

        return actionPopupMenu;
    }
}
