/*
 * Turns mouse events on a DataTable into either a context menu or a double-click action. A popup
 * trigger first moves the selection to the clicked row, reloads every Reloadable action in the
 * menu and then shows the menu. Any other double click reloads the single action and runs it if it
 * is enabled. The menu is registered with the shared PopupMenuRegistry on construction.
 */
package nl.oblano.atm.facts.model;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;

/**
 * Handler for mouse events on a record table.
 */
public class RecordPopupListener extends MouseAdapter implements ActionMouseListener {


    private final ActionPopupMenu popupMenu;
    private final AppAction action;


    public RecordPopupListener(final ActionPopupMenu popupMenu, final AppAction action) {
        this.popupMenu = popupMenu;
        this.action = action;
        PopupMenuRegistry.getInstance().register(popupMenu);
    }

    @Override
    public AppAction getAction() {
        return action;
    }

    /**
     * Pressed, released and clicked all go to handleMouse because Swing reports the popup trigger
     * on press on some platforms and on release on others.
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

        // Events from other components, such as a header or scroll pane, are ignored.
        if (!(event.getSource() instanceof DataTable)) {
            return;
        }
        final DataTable table = (DataTable)event.getSource();

        if (event.isPopupTrigger()) {
            KeyboardShortcuts.selectRowOnPopup(table, event);
            // The menu stays hidden when the click left nothing selected, for example below the
            // last row.
            if (table.getSelectedItem() != null) {
                // Update the data for the popup menu
                for (final Action ca : popupMenu.getActions()) {
                    if (ca instanceof Reloadable) {
                        ((Reloadable)ca).reload();
                    }
                }
                popupMenu.showAt(event);
            }
        } else {
            // With a null action, double clicks do nothing.
            if (action != null && KeyboardShortcuts.isDoubleClick(event)) {
                // Update the data for the action
                if (action instanceof Reloadable) {
                    ((Reloadable)action).reload();
                }
                // Execute the related action (if the action is enabled)
                if (action.isEnabled()) {
                    action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
                }
            }
        }

    }

}
