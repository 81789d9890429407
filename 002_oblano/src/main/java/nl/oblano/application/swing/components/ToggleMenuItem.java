package nl.oblano.application.swing.components;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import nl.oblano.application.actions.RecentFileAction;
import nl.oblano.application.actions.ToggleAction;

/**
 * Menu listing the recent files of a ToggleAction. The items are built again each time the menu
 * opens, one RecentFileAction per file, so the list follows the file history.
 */
public class ToggleMenuItem extends JMenu {

    private final ToggleAction action;

    public ToggleMenuItem(final ToggleAction action) {
        super(action);
        this.action = action;
        addMenuListener(new HistoryMenuListener());
        refreshItems();
    }

    /**
     * Overridden method; setToolTipText has no effect,
     * so the menu shows no tooltip.
     *
     * @param text the tooltip text
     */
    @Override
    public void setToolTipText(final String text) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+" ["+getText()+"]";
    }

    // Private methods

    private void refreshItems() {
        removeAll();
        // A selected item's RecentFileAction hands the event on to the ToggleAction.
        for(final File file: action.getRecentFiles().getFiles(action.getPreferenceKey())) {
            add(new ActionMenuItem(new RecentFileAction(action, file)));
        }
    }

    // Inner classes

    private class HistoryMenuListener implements MenuListener {

        @Override
        public void menuSelected(final MenuEvent e) {
            refreshItems();
        }

        @Override
        public void menuDeselected(final MenuEvent e) {
        }

        @Override
        public void menuCanceled(final MenuEvent e) {
        }

    }

}
