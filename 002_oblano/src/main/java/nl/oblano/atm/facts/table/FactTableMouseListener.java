/*
 * Builds the fact context menu and handles mouse input for the fact table, its header and its
 * scroll pane. A popup trigger on any of them selects the row under the pointer and shows the
 * menu, even when no row is hit. A double click on the table itself runs the modify action for the
 * selected fact. Nothing happens while no family tree is loaded.
 */
package nl.oblano.atm.facts.table;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.FactMoveAction;
import nl.oblano.atm.data.general.ActionKind;
import nl.oblano.atm.data.general.ActionType;

/**
 * Handler for mouse events.
 */
public final class FactTableMouseListener extends MouseAdapter {


    private final MainWindow mainWindow;
    private final FactTable table;
    private final ActionPopupMenu popupMenu;
    /**
     * Fetched once in the constructor, so the same action instance serves every double click.
     */
    private final AppAction modifyAction;


    public FactTableMouseListener(final MainWindow mainWindow, final FactTable table) {

        this.mainWindow = mainWindow;
        this.table = table;

        // Create the popup menu
        popupMenu = new ActionPopupMenu();
        popupMenu.add(mainWindow.getViewModel().getAction("FactAddAction"));
        popupMenu.add(mainWindow.getViewModel().getAction("FactModifyAction"));
        popupMenu.add(mainWindow.getViewModel().getAction("FactDeleteAction"));
        popupMenu.addSeparator();
        popupMenu.add(mainWindow.getViewModel().getAction("FactCopyAction"));
        popupMenu.add(mainWindow.getViewModel().getAction("FactPasteAction"));
        popupMenu.addSeparator();
        // Adds one move entry per ActionKind constant, in the enum's order, between the copy/paste
        // group and the facts entry.
        for (final ActionKind actionKind: ActionKind.class.getEnumConstants()) {
            popupMenu.add(mainWindow.getViewModel().getAction(FactMoveAction.getActionName(actionKind)));
        }
        popupMenu.addSeparator();
        popupMenu.add(mainWindow.getViewModel().actionFor(ActionType.FACTS, false));
        // Register the popup menu
        PopupMenuRegistry.getInstance().register(popupMenu);

        // Retrieve the actions
        modifyAction = mainWindow.getViewModel().getAction("FactModifyAction");

    }

    /**
     * All three events go to handleMouse because the popup trigger is reported on press or on
     * release, depending on the platform.
     */
    @Override
    public void mouseClicked(final MouseEvent event) {
        handleMouse(event);
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        handleMouse(event);
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
        handleMouse(event);
    }

    private void handleMouse(final MouseEvent event) {

        if (mainWindow.getFamilyTree() == null) {
            return;
        }

        if (event.isPopupTrigger()) {
            KeyboardShortcuts.selectRowOnPopup(table, event);
            popupMenu.showAt(event);
        } else {
            // Double clicks on the header or the scroll pane are ignored.
            if (KeyboardShortcuts.isDoubleClick(event) && event.getSource() == table) {
                // Check if the table contains an entry at the mouse position
                final FactRow row = table.getSelectedItem();
                // The action works on the table's selection, so a double click with no row
                // selected does nothing.
                if (row == null) {
                    return;
                }
                // Execute the modify action
                modifyAction.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
            }
        }

    }

}
