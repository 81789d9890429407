package nl.oblano.application.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import nl.oblano.application.ActionProvider;
import nl.oblano.application.MainWindow;
import nl.oblano.application.dialog.BaseDialog;
import nl.oblano.application.table.DataTable;

/**
 * This class has methods for handling keyboard shortcuts.
 */
public final class KeyboardShortcuts {

    /**
     * The platform's menu shortcut modifier in extended-mask form, so it combines with the
     * *_DOWN_MASK constants used below.
     */
    private static final int menuKeyMask;
    private static final int[] inputMapLevels;

    static {
        menuKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        // The three input map conditions that getAllInputKeys and replaceKeyStroke search.
        inputMapLevels = new int[] {
            JComponent.WHEN_IN_FOCUSED_WINDOW,
            JComponent.WHEN_FOCUSED,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        };
    }

    /**
     * Returns the key stroke for cutting selection.
     * @return the key stroke for cutting.
     */
    public static KeyStroke getCutKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_X, menuKeyMask);
    }

    /**
     * Returns the key stroke for copying selection.
     * @return the key stroke for copying.
     */
    public static KeyStroke getCopyKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKeyMask);
    }

    /**
     * Returns the key stroke for pasting selection.
     * @return the key stroke for pasting.
     */
    public static KeyStroke getPasteKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_V, menuKeyMask);
    }

    /**
     * Returns the key stroke for finding selection.
     * @return the key stroke for finding.
     */
    public static KeyStroke getFindKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F, menuKeyMask);
    }

    /**
     * Action to find the next occurrence of the search query.
     * @return the key stroke for finding
     */
    public static KeyStroke getFindNextKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
    }

    /**
     * Action to find the previous occurrence of the search query.
     * @return the key stroke for finding
     */
    public static KeyStroke getFindPreviousKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK);
    }

    /**
     * Returns the key stroke for undoing the previous action.
     * @return the key stroke for undoing.
     */
    public static KeyStroke getUndoKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuKeyMask);
    }

    /**
     * Returns the key stroke for redoing the previous action.
     * @return the key stroke for redoing.
     */
    public static KeyStroke getRedoKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Y, menuKeyMask);
    }

    /**
     * Returns the key stroke for saving.
     * @return the key stroke for saving..
     */
    public static KeyStroke getSaveKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, menuKeyMask);
    }

    /**
     * Returns the key stroke for opening.
     * @return the key stroke for opening..
     */
    public static KeyStroke getOpenKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_O, menuKeyMask);
    }

    /**
     * Returns the key stroke for closing.
     * @return the key stroke for closing..
     */
    public static KeyStroke getCloseKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, menuKeyMask);
    }

    /**
     * Returns the key stroke for quitting the application.
     * @return the key stroke for quitting.
     */
    public static KeyStroke getQuitKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Q, menuKeyMask);
    }

    /**
     * Returns the key stroke for selecting all.
     * @return the key stroke for selecting all.
     */
    public static KeyStroke getSelectAllKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_A, menuKeyMask);
    }

    /**
     * Returns the key stroke for deleting selection.
     * @return the key stroke for deleting.
     */
    public static KeyStroke getDeleteKeyStroke() {
        // Needs the menu modifier. Plain Delete is not this shortcut.
        return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, menuKeyMask);
    }

    /**
     * Returns the key stroke for creating new files.
     * @return the key stroke for creating new files.
     */
    public static KeyStroke getNewKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_N, menuKeyMask);
    }

    /**
     * Returns the key stroke for italicized text.
     * @return the key stroke for italic text..
     */
    public static KeyStroke getItalicKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_I, menuKeyMask);
    }

    /**
     * Returns the key stroke for saving as.
     * @return the key stroke for saving as..
     */
    public static KeyStroke getSaveAsKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, menuKeyMask | InputEvent.ALT_DOWN_MASK);
    }

    /**
     * Returns the key stroke for closing all.
     * @return the key stroke for closing all.
     */
    public static KeyStroke getCloseAllKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, menuKeyMask | InputEvent.SHIFT_DOWN_MASK);
    }

    /**
     * Returns the key stroke for showing help.
     * @return the key stroke for showing help.
     */
    public static KeyStroke getHelpKeyStroke() {
        return KeyStroke.getKeyStroke(112, 0);
    }

    /**
     * Returns the text representation of the key stroke.
     * @param keyStroke the key stroke
     * @return the text
     */
    public static String toText(final KeyStroke keyStroke) {
        // Null in gives null out.
        if(keyStroke == null) {
            return null;
        }
        final String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
        final String keyText = KeyEvent.getKeyText(keyStroke.getKeyCode());
        // With no modifiers only the key text is returned, e.g. "F3". Otherwise modifiers and key
        // are joined by a space, e.g. "Ctrl S" on an English setup.
        if(modifiers.length() > 0) {
            return modifiers + " " + keyText;
        } else {
            return keyText;
        }
    }

    /**
     * Returns all key strokes in the input maps of the contained components.
     * @param container the container that contains the components
     * @return the set of key strokes that are in use.
     */
    public static Set<KeyStroke> getAllInputKeys(final Container container) {
        // Only descendants are scanned, not the container's own input maps. A component that is
        // both a JComponent and a Container has its own maps read before the recursion.
        final Set<KeyStroke> allKeys = new HashSet<>();
        for(final Component c: container.getComponents()) {
            if(c instanceof JComponent) {
                JComponent jComponent = (JComponent)c;
                for(int level: inputMapLevels) {
                    final InputMap inputMap = jComponent.getInputMap(level);
                    // allKeys also includes keys from parent maps. It and keys() return null for
                    // an empty map, hence the check.
                    if(inputMap != null && inputMap.allKeys() != null) {
                        allKeys.addAll(Arrays.asList(inputMap.allKeys()));
                    }
                }
            }
            if(c instanceof Container) {
                allKeys.addAll(getAllInputKeys((Container)c));
            }
        }
        return allKeys;
    }

    /**
     * Replaces a key stroke in the input maps of all components.
     * @param parent                 the application window
     * @param actionComponentKeyStroke action command of the related action
     * @param newKeyStroke           the new key stroke
     */
    public static void replaceKeyStroke(final MainWindow parent, final String actionComponentKeyStroke,
                                        final KeyStroke newKeyStroke) {
        // Covers the window's root pane and the BaseDialogs it owns directly.
        // updateComponentTreeUI makes the menus show the new accelerator text.
        replaceKeyStroke(parent.getRootPane(), actionComponentKeyStroke, newKeyStroke);
        SwingUtilities.updateComponentTreeUI(parent);
        for(final Window w: parent.getOwnedWindows()) {
            if(w instanceof BaseDialog) {
                replaceKeyStroke(((BaseDialog)w).getRootPane(), actionComponentKeyStroke, newKeyStroke);
                SwingUtilities.updateComponentTreeUI(w);
            }
        }
    }

    private static void replaceKeyStroke(final JComponent component, final String actionComponentKeyStroke,
                                         final KeyStroke newKeyStroke) {
        // Only components whose action map has the command are rebound. In each input map, only
        // the first binding whose value matches is moved, so any other keys bound to the same
        // command stay.
        if(component.getActionMap() != null && component.getActionMap().get(actionComponentKeyStroke) != null) {
            for(int level: inputMapLevels) {
                final InputMap inputMap = component.getInputMap(level);
                if(inputMap != null && inputMap.keys() != null) {
                    for(KeyStroke keyStroke: inputMap.keys())             {
                        if(inputMap.get(keyStroke).toString().equals(actionComponentKeyStroke)) {
                            inputMap.remove(keyStroke);
                            inputMap.put(newKeyStroke, actionComponentKeyStroke);
                            break;
                        }
                    }
                }
            }
        }
        // For an action-bound button or menu item the accelerator is updated and its children are not visited.
        // Other components pass the change on to their JComponent children.
        if(component instanceof AbstractButton) {
            final Action action = ((AbstractButton)component).getAction();
            if(action != null && actionComponentKeyStroke.equals(action.getValue("ActionCommandKey"))) {
                action.putValue(Action.ACCELERATOR_KEY, newKeyStroke);
                ((AbstractButton)component).updateUI();
            }
        } else {
            for(final Component child: component.getComponents()) {
                if(child instanceof JComponent) {
                    replaceKeyStroke((JComponent)child, actionComponentKeyStroke, newKeyStroke);
                }
            }
        }
    }

    /**
     * This method indicates whether the mouse event is a double click.
     * @param e the mouse event
     * @return true if it is a double click
     */
    public static boolean isDoubleClick(final MouseEvent e) {
        // Counts only the release of the left button with exactly two clicks. A third click in the
        // series no longer matches.
        return e.getID() == MouseEvent.MOUSE_RELEASED && e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1;
    }

    /**
     * This method selects the row that is clicked upon if it is not selected, unless
     * an existing selection should be preserved.
     * @param table the table
     * @param e     the event
     */
    public static void selectRowOnPopup(final DataTable<?> table, final MouseEvent e) {
        // Popup triggers come on press on some platforms and on release on others, so this needs
        // calling for both events.
        if(e.isPopupTrigger() && table.isEnabled()) {
            final int row = table.rowAtPoint(e.getPoint());
            // A click below the last row leaves the selection alone.
            if(row == -1) return;
            boolean isSelected = false;
            for(int selectedRow : table.getSelectedRows()) {
                if(selectedRow == row) {
                    isSelected = true;
                    break;
                }
            }
            // A right click inside an existing multi-row selection keeps it. Anywhere else, the
            // selection becomes that single row.
            if(!isSelected) {
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        }
    }

    /**
     * Recursively calls refresh on all refreshable components in the tree hierarchy.
     * @param component the top level component of the hierarchy
     */
    public static void refreshComponents(final Component component) {
        // Depth-first, with each parent refreshed before its children.
        if(component instanceof Refreshable) {
            ((Refreshable)component).refresh();
        }
        if(component instanceof Container) {
            for(final Component c: ((Container)component).getComponents()) {
                refreshComponents(c);
            }
        }
    }

    /**
     * Returns the action that is the source of the specified action event.
     * @param e the action event
     * @return the action that is the source of the event, or null if the source is of a different
     *         type
     */
    public static Action getSourceAction(final ActionEvent e) {
        // A button reports its own action. An ActionProvider is asked for the action matching the
        // event's command.
        if(e.getSource() instanceof AbstractButton) {
            return ((AbstractButton)e.getSource()).getAction();
        } else if(e.getSource() instanceof ActionProvider) {
            return ((ActionProvider)e.getSource()).getAction(e.getActionCommand());
        } else {
            return null;
        }
    }

}
