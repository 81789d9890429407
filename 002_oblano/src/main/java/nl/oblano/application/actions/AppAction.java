package nl.oblano.application.actions;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import nl.oblano.application.SampleText;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Translatable;

/**
 * This is the base class of the actions in the application.
 */
public abstract class AppAction extends AbstractAction {

    private Translatable name;
    private Translatable tooltip;
    private boolean persistent;

    @Override
    public void putValue(final String key, final Object newValue) {
        super.putValue(key, newValue);
        if (key.equals(Action.ACCELERATOR_KEY)) {
            updateTooltip();
        }
    }

    @Override
    public String toString() {
        if (getName() != null) {
            return getClass().getSimpleName() + " [" + getName() + "]";
        }
        return getClass().getSimpleName();
    }

    /**
     * Updates the action with the selected language.
     */
    public void updateTexts() {
        if (name != null) {
            putValue(Action.NAME, name.toString());
        }
        updateTooltip();
    }

    /**
     * Returns the name of this action.
     *
     * @return the name of this action
     */
    public String getName() {
        return (String) getValue(Action.NAME);
    }

    /**
     * Sets the name of this action.
     *
     * @param name the name
     */
    public void setName(final Translatable name) {
        this.name = name;
        putValue(Action.NAME, name.toString());
    }

    /**
     * Sets the tooltip of this action.
     *
     * @param text the tooltip
     */
    public void setTooltip(final Translatable text) {
        this.tooltip = text;
        updateTooltip();
    }

    /**
     * Returns the action command.
     *
     * @return the action command.
     */
    public String getActionCommand() {
        return (String) getValue(Action.ACTION_COMMAND_KEY);
    }

    /**
     * Defines the action command.
     *
     * @param command the action command.
     */
    public void setActionCommand(final String command) {
        putValue(Action.ACTION_COMMAND_KEY, command);
    }

    /**
     * Returns the small icon of this action.
     *
     * @return the small icon
     */
    public Icon getSmallIcon() {
        return (Icon) getValue(Action.SMALL_ICON);
    }

    /**
     * Returns the large icon of this action.
     *
     * @return the large icon
     */
    public Icon getLargeIcon() {
        return (Icon) getValue(Action.LARGE_ICON_KEY);
    }

    /**
     * Sets the small and large icons of this action.
     *
     * @param iconType the icon type
     */
    public void setIcons(final IconLibrary.IconName iconType) {
        putValue(Action.SMALL_ICON, IconLibrary.getSmallIcon(iconType));
        putValue(Action.LARGE_ICON_KEY, IconLibrary.getMediumIcon(iconType));
    }

    /**
     * Sets the default and user keyboard shortcuts for this action.
     * If no user shortcut is given, the default one is used.
     *
     * @param defaultValue the default accelerator
     * @param userValue    the user accelerator
     */
    public void setAccelerators(final KeyStroke defaultValue, final KeyStroke userValue) {
        putValue("DEFAULT_ACCELERATOR_KEY", defaultValue);
        putValue("USER_ACCELERATOR_KEY", userValue);
        if (userValue == null) {
            setAccelerator(defaultValue);
        } else if (userValue == SampleText.NO_ACCELERATOR) {
            // Explicitly setting this accelerator to 'null' regardless what the user set.
            setAccelerator((KeyStroke) null);
        } else {
            setAccelerator(userValue);
        }
    }

    /**
     * Returns the accelerator for this action.
     *
     * @return the accelerator
     */
    public KeyStroke getAccelerator() {
        return (KeyStroke) getValue(Action.ACCELERATOR_KEY);
    }

    /**
     * Defines the accelerator for this action.
     *
     * @param keyStroke the accelerator
     */
    public void setAccelerator(final KeyStroke keyStroke) {
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    /**
     * Returns if this action is persistent.
     *
     * @return persistency of this action
     */
    public boolean isPersistent() {
        return persistent;
    }

    /**
     * Sets the persistency of this action.
     *
     * @param persistent persistency of this action
     */
    public void setPersistent(final boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Returns whether this action is always enabled.
     *
     * @return if <code>true</code> this action is always enabled
     */
    public boolean isAlwaysEnabled() {
        return false;
    }

    private void updateTooltip() {
        if (tooltip != null) {
            String text = tooltip.toString();
            final KeyStroke keyStroke = getAccelerator();
            if (keyStroke != null) {
                text += " (" + KeyboardShortcuts.toText(keyStroke) + ")";
            }
            putValue(Action.SHORT_DESCRIPTION, text);
        }
    }

}
