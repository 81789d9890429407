/*
 * Mouse handler that gives an EntityTable its context menu and double-click behaviour. On a popup
 * trigger it selects the row under the pointer, refreshes each context action in the menu and
 * shows the menu. On other events it runs the default action on a double click, after refreshing
 * the action. Pressed, released and clicked events all go through the same handler, since the
 * popup trigger may come with any of them. The constructor registers the menu with
 * ContextMenuManager.
 */
package nl.oblano.atm.table.column;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.gui.ContextMenuManager;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.swing.menu.PopupMenu;

public class PopupMouseListener extends MouseAdapter implements PopupListener {

    private final PopupMenu popupMenu;
    private final BaseAction action;

    public PopupMouseListener(final PopupMenu popupMenu, final BaseAction defaultAction) {
        this.popupMenu = popupMenu;
        this.action = defaultAction;
        ContextMenuManager.getInstance().register(popupMenu);
    }

    @Override
    public BaseAction getDefaultAction() {
        return action;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        handleMouse(e);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        handleMouse(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        handleMouse(e);
    }

    private void handleMouse(final MouseEvent e) {
        // The listener must be attached to an EntityTable, since the event source is cast to one.
        final EntityTable<?> table = (EntityTable<?>)e.getSource();
        if (e.isPopupTrigger()) {
            // Selecting first means the actions updated below judge the row that was clicked.
            HelpUtils.selectAt(table, e);
            // Do not show menu if no items are selected.
            if (table.getSelectedItem() != null) {
                // Update all actions.
                for (Action action : popupMenu.getActions()) {
                    // Only ContextAction items are refreshed; other actions keep their current
                    // state.
                    if (action instanceof ContextAction) {
                        ((ContextAction)action).updateTooltip();
                    }
                }
                // Show the popup menu
                popupMenu.showAt(e);
            }
        }
        else {
            // Run the default action.
            if (action != null && HelpUtils.isDoubleClick(e)) {
                // Refreshing before the isEnabled check lets the decision reflect the current
                // selection.
                if (action instanceof ContextAction) {
                    ((ContextAction)action).updateTooltip();
                }
                if (action.isEnabled()) {
                    // The event carries the table as its source and a null command.
                    action.actionPerformed(new ActionEvent(
                            table,
                            ActionEvent.ACTION_PERFORMED,
                            null));
                }
            }
        }
    }

}
