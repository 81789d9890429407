package nl.oblano.atm.relatives;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.QualityUncertainAction;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.RelationRole;

/**
 * This class defines the popup listener for the relatives table of children.
 */
public final class ChildPopupListener extends TablePopupListener {

    /**
     * Creates a new popup listener.
     *
     * @param mainWindow  the main window
     * @param table       the table to which the listener is attached
     */
    public ChildPopupListener(final MainWindow mainWindow, final PersonTable table) {
        // The menu is built in a static method because it must exist before the superclass
        // constructor runs, when no instance state is available yet.
        super(mainWindow, table, createChildMenu(mainWindow));
    }

    /**
     * Creates the popupmenu.
     *
     * @param mainWindow  the main window
     */
    private static ActionPopupMenu createChildMenu(final MainWindow mainWindow) {

        final ActionPopupMenu actionPopupMenu = new ActionPopupMenu();

        // Every name must match an action registered in the view model. Separators split the
        // entries into edit, order, copy/paste, quality and navigation groups.
        actionPopupMenu.add(mainWindow.getViewModel().getAction("ChildAddAction"));
        actionPopupMenu.add(mainWindow.getViewModel().getAction("ChildDeleteAction"));
        actionPopupMenu.add(mainWindow.getViewModel().getAction("ChildConnectAction"));
        actionPopupMenu.add(mainWindow.getViewModel().getAction("ChildDisconnectAction"));
        actionPopupMenu.addSeparator();
        actionPopupMenu.add(mainWindow.getViewModel().getAction("ChildOrderAction"));
        actionPopupMenu.addSeparator();
        actionPopupMenu.add(mainWindow.getViewModel().getAction("ChildCopyAction"));
        actionPopupMenu.add(mainWindow.getViewModel().getAction("ChildPasteAction"));
        actionPopupMenu.addSeparator();
        // The quality action name is derived from the CHILD role, so this entry targets the child
        // link.
        actionPopupMenu.add(mainWindow.getViewModel().getAction(QualityUncertainAction.actionName(RelationRole.CHILD)));
        actionPopupMenu.addSeparator();
        actionPopupMenu.add(mainWindow.getViewModel().getAction("GoToPersonAction"));
        actionPopupMenu.add(mainWindow.getViewModel().actionFor(ActionType.CONNECTIONS, false));

        return actionPopupMenu;
    }
}
