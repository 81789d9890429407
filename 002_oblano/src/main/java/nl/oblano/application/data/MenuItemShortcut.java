/*
 * Models one menu item's keyboard shortcut as a default stroke plus an optional user override,
 * both read from the item's Action when it has one. Edits made through setUserKeyStroke are staged
 * and tracked in changed. applyAccelerator then writes them to the ApplicationSettings store and
 * to the Action or the item, and clears the flag. Copies share the same menu, item and store, so
 * applying an edited copy changes the real menu item.
 */
package nl.oblano.application.data;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import nl.oblano.application.SampleText;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.util.Equality;

/**
 * This class represents a shortcut for a menu item.
 *
 *
 */
public class MenuItemShortcut {

    private final JMenu menu;
    private final JMenuItem menuItem;
    private final ApplicationSettings store;
    private final KeyStroke defaultKeyStroke;
    /**
     * Null whenever it would equal the default, so a non-null value always means a real override.
     */
    private KeyStroke userKeyStroke;
    /**
     * Records whether applyAccelerator has anything to push. The copy constructor carries it over.
     */
    private transient boolean changed;

    // Constructors
    // ------------

    public MenuItemShortcut(final JMenu menu, final JMenuItem menuItem, final ApplicationSettings store) {
        this.menu = menu;
        this.menuItem = menuItem;
        this.store = store;
        Action action = menuItem.getAction();
        if (action != null) {
            // Default and override are kept as custom Action values under these keys;
            // applyAccelerator writes USER_ACCELERATOR_KEY back.
            defaultKeyStroke = (KeyStroke)action.getValue("DEFAULT_ACCELERATOR_KEY");
            userKeyStroke = (KeyStroke)action.getValue("USER_ACCELERATOR_KEY");
            if (Equality.equal(defaultKeyStroke, userKeyStroke)) {
                userKeyStroke = null;
            }
        } else {
            defaultKeyStroke = null;
            // Without an Action there is no default, so the item's current accelerator counts as
            // the override.
            userKeyStroke = menuItem.getAccelerator();
        }
    }

    public MenuItemShortcut(final MenuItemShortcut ms) {
        this.menu = ms.menu;
        this.menuItem = ms.menuItem;
        this.store = ms.store;
        this.defaultKeyStroke = ms.defaultKeyStroke;
        this.userKeyStroke = ms.userKeyStroke;
        this.changed = ms.changed;
    }

    // Methods
    // -------

    public String getMenuText() {
        return menu.getText();
    }

    public String getItemText() {
        return menuItem.getText();
    }

    public String getActionCommand() {
        return menuItem.getActionCommand();
    }

    public KeyStroke getDefaultKeyStroke() {
        return defaultKeyStroke;
    }

    public KeyStroke getUserKeyStroke() {
        return userKeyStroke;
    }

    public KeyStroke getEffectiveKeyStroke() {
        if (userKeyStroke != null) {
            return userKeyStroke;
        }
        return defaultKeyStroke;
    }

    /**
     * Example: with default Ctrl+S and override Ctrl+D, passing Ctrl+S sets the override to null
     * and marks changed; passing Ctrl+S again changes nothing.
     */
    public void setUserKeyStroke(final KeyStroke userKeyStroke) {
        KeyStroke oldKeyStroke = this.userKeyStroke;
        // Setting the default again clears the override. A result equal to the previous override
        // leaves changed as it was, so a pending change is kept.
        if (Equality.equal(defaultKeyStroke, userKeyStroke)) {
            this.userKeyStroke = null;
        } else {
            this.userKeyStroke = userKeyStroke;
        }
        changed |= !Equality.equal(oldKeyStroke, this.userKeyStroke);
    }

    public String getAcceleratorText() {
        KeyStroke ks = getEffectiveKeyStroke();
        // NO_KEY_STROKE is compared by identity and shown as empty text, the same as having no
        // stroke.
        return (ks == null || ks == SampleText.NO_KEY_STROKE) ?
                "" :
                KeyboardShortcuts.toText(ks);
    }

    /**
     * Updates the store first, then the UI; for an Action, NO_KEY_STROKE becomes a null
     * accelerator, while the override value itself is stored as given.
     */
    public void applyAccelerator() {
        if (!changed) {
            return;
        }
        store.setShortcut(this);
        KeyStroke eks = getEffectiveKeyStroke();
        Action action = menuItem.getAction();
        if (action != null) {
            if (eks == SampleText.NO_KEY_STROKE) {
                action.putValue(Action.ACCELERATOR_KEY, null);
            } else {
                action.putValue(Action.ACCELERATOR_KEY, eks);
            }
            action.putValue("USER_ACCELERATOR_KEY", userKeyStroke);
        } else {
            menuItem.setAccelerator(eks);
        }
        changed = false;
    }

    @Override
    public String toString() {
        return menu.getText() + " - " + menuItem.getText();
    }

}
