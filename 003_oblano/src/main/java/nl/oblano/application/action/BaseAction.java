/*
 * Builds on Swing's AbstractAction with setters that store the name, tooltip, icons, command and
 * accelerators in the action's key/value table, where menus and buttons read them. The name and
 * tooltip are kept as TextItem objects and turned into strings when set or when refreshName is
 * called, so the texts can be rebuilt later. The tooltip string is derived from the tooltip item
 * plus the current accelerator. putValue rebuilds it whenever ACCELERATOR_KEY is written, so the
 * tooltip stays in step whether setTooltip or setAccelerator runs first.
 */
package nl.oblano.application.action;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import nl.oblano.application.FontNames;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.Icons;
import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.text.TextItem;

/**
 * Base class for an action.
 */
public abstract class BaseAction extends AbstractAction {

    /**
     * Kept so refreshName can read the text again; while it is null, refreshName leaves the NAME
     * value as it is.
     */
    private TextItem name;
    private TextItem tooltip;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean hidden;


    @Override
    public void putValue(final String key, final Object newValue) {
        super.putValue(key, newValue);
        // Every write of ACCELERATOR_KEY, including those through setAccelerator and
        // setAccelerators, rebuilds the tooltip so its key hint matches.
        if(key.equals(Action.ACCELERATOR_KEY)) {
            updateTooltip();
        }
    }

    @Override
    public String toString() {
        // Falls back to the bare class name for actions with no NAME value, such as one that only
        // sets a command and an accelerator.
        if(getName() != null) {
            return getClass().getSimpleName() + " [" + getName() + "]";
        }
        else {
            return getClass().getSimpleName();
        }
    }

    /**
     * Refreshes the name and tooltip texts.
     * The name is refreshed only when it was set with setName().
     */
    public void refreshName() {
        if(name != null) {
            putValue(Action.NAME, name.toString());
        }
        updateTooltip();
    }

    public String getName() {
        return (String)getValue(Action.NAME);
    }

    public void setName(final TextItem key) {
        name = key;
        // NAME always holds a plain String, which getName casts back.
        putValue(Action.NAME, key.toString());
    }

    public void setTooltip(final TextItem key) {
        tooltip = key;
        updateTooltip();
    }

    public String getActionCommand() {
        return (String)getValue(Action.ACTION_COMMAND_KEY);
    }

    public void setActionCommand(final String actionCommand) {
        putValue(ACTION_COMMAND_KEY, actionCommand);
    }

    public Icon getSmallIcon() {
        return (Icon)getValue(SMALL_ICON);
    }

    public Icon getLargeIcon() {
        return (Icon)getValue(LARGE_ICON_KEY);
    }

    public void setIconType(final IconKey iconKey) {
        putValue(SMALL_ICON, Icons.getSmallIcon(iconKey));
        putValue(LARGE_ICON_KEY, Icons.getLargeIcon(iconKey));
    }

    public void setAccelerators(final KeyStroke defaultAccelerator, final KeyStroke userAccelerator) {
        // Both keystrokes are also kept under their own keys. A null user keystroke selects the
        // default, the NO_KEY_STROKE marker (compared by identity) removes the accelerator, and
        // any other value replaces the default; a default of Ctrl+C with a null user choice gives
        // Ctrl+C.
        putValue("DEFAULT_ACCELERATOR_KEY", defaultAccelerator);
        putValue("USER_ACCELERATOR_KEY", userAccelerator);
        if(userAccelerator == null) {
            setAccelerator(defaultAccelerator);
        }
        else {
            if(userAccelerator == FontNames.NO_KEY_STROKE) {
                // No accelerator when the user selected none
                setAccelerator((KeyStroke)null);
            }
            else {
                setAccelerator(userAccelerator);
            }
        }
    }

    public KeyStroke getAccelerator() {
        return (KeyStroke)getValue(ACCELERATOR_KEY);
    }

    public void setAccelerator(final KeyStroke accelerator) {
        putValue(ACCELERATOR_KEY, accelerator);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isCheckable() {
        // Returns false for every action here; subclasses may override it.
        return false;
    }

    // --- Private Methods --------------------------------------------------------------------------------------------

    private void updateTooltip() {
        // Does nothing until a tooltip item is set, so a SHORT_DESCRIPTION written elsewhere is
        // kept; a tooltip "Find" with an accelerator becomes "Find (" + its display string + ")",
        // and without one it stays "Find".
        if(tooltip != null) {
            final StringBuilder b = new StringBuilder();
            b.append(tooltip.toString());
            final KeyStroke accelerator = getAccelerator();
            if(accelerator != null) {
                b.append(" (").append(HelpUtils.toDisplayString(accelerator)).append(")");
            }
            putValue(SHORT_DESCRIPTION, b.toString());
        }
    }

}
