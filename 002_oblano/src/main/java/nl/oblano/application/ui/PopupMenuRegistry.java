package nl.oblano.application.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * This class keeps track of the registered popup menus.
 */
public final class PopupMenuRegistry {

    private final List<JPopupMenu> menus;


    /**
     * Holder class: INSTANCE is created on the first getInstance() call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {

        private static final PopupMenuRegistry INSTANCE = new PopupMenuRegistry();

    }


    /**
     * Returns the instance of the class.
     * @return the instance of the class
     */
    public static PopupMenuRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public PopupMenuRegistry() {
        menus = new ArrayList<>();
    }


    /**
     * Registers a menu.
     * @param menu to register
     */
    public void register(final JPopupMenu menu) {
        // Duplicates are detected with equals, so registering the same menu twice keeps one entry.
        if (!menus.contains(menu)) {
            menus.add(menu);
        }
    }


    /**
     * Refreshes all registered menus.
     */
    public void refreshUI() {
        Iterator<JPopupMenu> iterator = menus.iterator();
        while (iterator.hasNext()) {
            // Only the menu's direct child components get updateUI(); the menu itself and deeper
            // nested components are not refreshed here.
            for (final Component component : iterator.next().getComponents()) {
                if (component instanceof JComponent) {
                    ((JComponent)component).updateUI();
                }
            }
        }
    }

}
