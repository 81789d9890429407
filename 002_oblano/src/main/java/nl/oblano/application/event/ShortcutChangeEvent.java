package nl.oblano.application.event;

import nl.oblano.application.data.MenuItemShortcut;
import nl.oblano.event.BaseEvent;

/**
 * Event sent when the key stroke of a menu item has been changed.
 */
public class ShortcutChangeEvent extends BaseEvent {

    private final MenuItemShortcut shortcut;

    public ShortcutChangeEvent(final Object source, final MenuItemShortcut shortcut) {
        super(source);
        this.shortcut = shortcut;
    }

    public MenuItemShortcut getShortcut() {
        return shortcut;
    }

}
