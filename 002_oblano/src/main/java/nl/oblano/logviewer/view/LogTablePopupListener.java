/*
 * Shows a popup menu holding the viewer's log delete action when a popup is triggered on a log
 * table. Click, press and release all go to the same check, because Swing reports the popup
 * trigger on press on some platforms and on release on others. The menu is also registered with
 * `PopupMenuRegistry`.
 */
package nl.oblano.logviewer.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.logviewer.MainWindow;

/**
 * This class listens to popups.
 */

public final class LogTablePopupListener extends MouseAdapter {

    private final ActionPopupMenu popupMenu;

    public LogTablePopupListener(final MainWindow logViewer) {
        this.popupMenu = new ActionPopupMenu();
        // The action is looked up by its name in the viewer's actions, so the menu shows whatever
        // is registered under "LogDeleteAction".
        this.popupMenu.add(logViewer.getActions().getAction("LogDeleteAction"));
        PopupMenuRegistry.getInstance().register(this.popupMenu);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(final MouseEvent mouseEvent) {
        // The cast means this listener may only be attached to a `LogTable`.
        final LogTable table = (LogTable)mouseEvent.getSource();
        if(mouseEvent.isPopupTrigger()) {
            // The row under the pointer is selected first so the action applies to it; the menu
            // appears only if a record ends up selected.
            KeyboardShortcuts.selectRowOnPopup(table, mouseEvent);
            if(table.getSelectedItem() != null) {
                this.popupMenu.showAt(mouseEvent);
            }
        }
    }
}
