package nl.oblano.application.data;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;
import javax.swing.SortOrder;

import nl.oblano.application.SampleText;
import nl.oblano.application.event.ShortcutChangeEvent;
import nl.oblano.application.table.ColumnSettings;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.Equality;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the application settings.
 */
public class ApplicationSettings extends Settings {

    /**
     * The logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(ApplicationSettings.class);

    /**
     * The map containing all available groups of options.
     */
    private final Map<String, List<KeyedOption>> groups;

    /**
     * The list containing all available options.
     */
    private final List<KeyedOption> options;

    /**
     * The list containing all available colors.
     */
    private final List<ColorSetting> colors;

    /**
     * The default window bounds.
     */
    private final Rectangle defaultBounds = new Rectangle(0, 0, 1250, 750);


    /**
     * Constructs an ApplicationSettings instance using given file as backend.
     * @param file the backend file
     */
    protected ApplicationSettings(final File file) {
        // Keys of the form "<action>.Shortcut" are moved to "Shortcut.<action>", where getShortcut
        // looks for them. For example, "Open.Shortcut" becomes "Shortcut.Open" with the same
        // value, and the old key is removed.
        super(file);
        groups = new HashMap<>();
        options = new ArrayList<>();
        colors = new ArrayList<>();

        // update storage keys

        for (String key: getStore().getKeys()) {
            String tag = ".Shortcut";
            if (key.endsWith(tag)) {
                String newKey = "Shortcut." + key.substring(0, key.length() - tag.length());
                setString(newKey, getString(key));
                remove(key);
            }
        }

        // This stored key is dropped every time the settings are constructed.
        remove("HelpManualAction.Cleared");
    }

    /**
     * Adds an option.
     * @param option the new option
     */
    protected void addOption(final KeyedOption option) {
        options.add(option);
        // A stored value overrides the option's initial value only when its key is present.
        // Otherwise the option keeps its own default and nothing is written.
        if (getStore().getKeys().contains(option.getKey())) {
            option.setValue(super.getBoolean(option.getKey()));
        }
    }

    /**
     * Adds a group of options.
     * @param key the key for the group of options
     * @param options the list of options
     */
    protected void addGroup(final String key, final List<KeyedOption> options) {
        // Group options also go into the flat option list, so getOption and getOptionValue find
        // them by key. Stored values are applied the same way as in addOption.
        groups.put(key, options);
        this.options.addAll(options);
        for (KeyedOption option: options) {
            if (getStore().getKeys().contains(option.getKey())) {
                option.setValue(super.getBoolean(option.getKey()));
            }
        }
    }

    /**
     * Returns the option with the specified key.
     * @param key the key
     * @return the option with the specified key, or null if there is no option with that key
     */
    public KeyedOption getOption(final String key) {
        // Linear scan in which the first option with the key wins. An unknown key gives null.
        for (KeyedOption option: options) {
            if (option.getKey().equals(key)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Returns the group of options with the specified key.
     * @param key the key for the group of options
     * @return the specified group of options
     */
    public List<KeyedOption> getGroup(final String key) {
        return groups.get(key);
    }

    /**
     * Saves the group of options with the specified key.
     * @param key the key for the group of options
     */
    public void saveGroup(final String key) {
        // The key must name a group registered with addGroup. One PropertyEvent is fired with the
        // group key, not one per option, and it fires even when no value changed.
        for (KeyedOption option: getGroup(key)) {
            setBoolean(option.getKey(), option.getValue());
        }

        post(new PropertyEvent(this, key));
    }

    /**
     * The key of an option reads as the option's value, so an option that was never stored
     * keeps its default; any other key reads from the store.
     */
    @Override
    public boolean getBoolean(final String key) {
        final KeyedOption option = getOption(key);
        return option == null ? super.getBoolean(key) : option.getValue();
    }

    /**
     * Returns the value for the option with the specified key.
     * @param key the key
     * @return the value for the option with the specified key, or false when no such option exists
     */
    public boolean getOptionValue(final String key) {
        for (KeyedOption option: options) {
            if (option.getKey().equals(key)) {
                return option.getValue();
            }
        }
        // Unknown keys are logged and read as false, so callers cannot tell them apart from an
        // option that is off.
        logger.warn(Messages.getText("Msg|UnknownOption", key));
        return false;
    }

    /**
     * Sets the option with the specified key to the given value.
     * @param key the key for the option
     * @param isSet the option value
     */
    public void setOptionValue(final String key, final boolean isSet) {
        for (KeyedOption option: options) {
            if (option.getKey().equals(key)) {
                // The store write and the event happen only on an actual change. Unknown keys are
                // logged and otherwise ignored.
                if (option.getValue() != isSet) {
                    option.setValue(isSet);
                    setBoolean(key, isSet);
                    post(new PropertyEvent(this, key));
                }
                return;
            }
        }
        logger.warn(Messages.getText("Msg|UnknownOption", key));
    }

    /**
     * Adds a new color to be handled by this instance.
     * @param description the description of the color usage
     * @param key a unique key for the color
     * @param defaultColor the default color
     */
    protected void addColor(final Translatable description, final String key, final Color defaultColor) {
        // The stored color becomes the current color if one exists; otherwise the default is used.
        colors.add(new ColorSetting(description, key, defaultColor, getColorOr(key, defaultColor)));
    }

    /**
     * Returns the list of colors handled by this instance.
     * @return the list of colors handled by this instance.
     */
    public List<ColorSetting> getColors() {
        return colors;
    }

    /**
     * Applies all colors.
     */
    public void applyColors() {
        // putColor writes and fires an event only for colors that differ from the stored value.
        for (ColorSetting sc: colors) {
            putColor(sc.getKey(), sc.getColor());
        }
    }

    /**
     * Returns the color with the specified key.
     * @param key the key identifying the color
     * @return the current color setting
     */
    public Color getColor(final String key) {
        for (ColorSetting sc: colors) {
            if (sc.getKey().equals(key)) {
                return sc.getColor();
            }
        }
        // Unknown keys are logged and fall back to black.
        logger.warn(Messages.getText("Msg|UnknownColor", key));
        return Color.black;
    }

    /**
     * Returns the shortcut for the specified action.
     * @param actionCommand the action command
     * @return the keystroke for the shortcut, or null if there is no shortcut
     */
    public KeyStroke getShortcut(final String actionCommand) {
        String ts = getString("Shortcut." + actionCommand);
        // null means no stored shortcut. The text "NONE" maps to SampleText.NO_KEY_STROKE, an
        // explicitly empty shortcut.
        return (ts == null) ? null : parseKeyStroke(ts);
    }

    /**
     * Sets the shortcut for the specified menu item shortcut.
     * @param shortcut the menu item shortcut
     */
    public void setShortcut(final MenuItemShortcut shortcut) {
        String actionCommand = shortcut.getActionCommand();
        KeyStroke newShortcut = shortcut.getUserKeyStroke();
        // Nothing is written or fired when the shortcut is unchanged. A null user keystroke
        // removes the key, so the absent entry again means no shortcut.
        if (!Equality.equal(getShortcut(actionCommand), newShortcut)) {
            String key = "Shortcut." + actionCommand;
            if (newShortcut == null) {
                remove(key);
            } else {
                setString(key, toShortcutText(newShortcut));
            }
            post(new ShortcutChangeEvent(this, shortcut));
        }
    }

    /**
     * Returns whether the window is maximized.
     * @return true if the window is maximized
     */
    public boolean isMaximized() {
        return getBoolean("Window.Maximized", false);
    }

    /**
     * Sets whether the window is maximized.
     * @param isMaximized true if the window is maximized
     */
    public void setMaximized(final boolean isMaximized) {
        setBoolean("Window.Maximized", isMaximized);
    }

    /**
     * Returns the bounds of the main window.
     * @return the bounds of the main window
     */
    public Rectangle getWindowBounds() {
        // defaultBounds places a 1250 x 750 window at the origin.
        int x = getInt("Window.X", defaultBounds.x);
        int y = getInt("Window.Y", defaultBounds.y);
        int w = getInt("Window.Width", defaultBounds.width);
        int h = getInt("Window.Height", defaultBounds.height);
        return new Rectangle(x, y, w, h);
    }

    /**
     * Sets the bounds for the main window.
     * @param bounds the window bounds
     */
    public void setWindowBounds(final Rectangle bounds) {
        setInt("Window.X", bounds.x);
        setInt("Window.Y", bounds.y);
        setInt("Window.Width", bounds.width);
        setInt("Window.Height", bounds.height);
    }

    /**
     * Returns the size of the specified dialog.
     * @param name the name of the dialog
     * @return the current size of the dialog
     */
    public Dimension getDialogSize(final String name) {
        // 0 is passed as the fallback. A zero width or height returns null, so the caller chooses
        // its own size.
        int w = getInt("Dialog." + name + ".Width", 0);
        int h = getInt("Dialog." + name + ".Height", 0);
        if (w == 0 || h == 0) {
            return null;
        } else {
            return new Dimension(w, h);
        }
    }

    /**
     * Sets the size for the specified dialog.
     * @param name the name of the dialog
     * @param size the dialog size
     */
    public void setDialogSize(final String name, final Dimension size) {
        setInt("Dialog." + name + ".Width", size.width);
        setInt("Dialog." + name + ".Height", size.height);
    }

    /**
     * Returns the divider location for the specified split pane.
     * @param name the name identifying the split pane
     * @return the divider location
     */
    public int getDividerLocation(final String name) {
        return getInt("Window." + name + ".DividerLocation");
    }

    /**
     * Sets the divider location for the specified split pane.
     * @param name the name identifying the split pane
     * @param location the divider location
     */
    public void setDividerLocation(final String name, final int location) {
        // Zero or negative locations are not stored, which leaves the previous value in place.
        if (location > 0) {
            setInt("Window." + name + ".DividerLocation", location);
        }
    }

    /**
     * Returns the screen update interval in milliseconds.
     * @return the screen update interval
     */
    public int getScreenUpdateInterval() {
        // The default is 200 ms, and stored values below 100 are raised to 100; for example, 50
        // gives 100.
        int value = getInt("ScreenUpdateInterval", 200);
        if (value < 100) {
            value = 100;
        }
        return value;
    }

    /**
     * Sets the application column settings.
     * @param columnSettings the column settings
     */
    public void setColumns(final List<ColumnSettings> columnSettings) {
        setTableColumns(null, columnSettings);
    }

    /**
     * Sets the column settings for the specified table.
     * @param id the table identifier
     * @param columnSettings the column settings for the table
     */
    public void setTableColumns(final String id, final List<ColumnSettings> columnSettings) {
        // A null id selects the application root "Column."; otherwise id "Main", for example,
        // gives "Table.Main.Column.".
        String columnsRoot;
        if (id == null) {
            columnsRoot = "Column.";
        } else {
            columnsRoot = "Table." + id + ".Column.";
        }

        // All old column keys are removed before writing, so columns absent from the new list
        // leave nothing behind.
        for (String key: getStore().getMatchingKeys(columnsRoot + "*.Index")) {
            remove(key);
        }
        for (String key: getStore().getMatchingKeys(columnsRoot + "*.Width")) {
            remove(key);
        }
        for (String key: getStore().getMatchingKeys(columnsRoot + "*.SortOrder")) {
            remove(key);
        }
        for (String key: getStore().getMatchingKeys(columnsRoot + "*.SortIndex")) {
            remove(key);
        }
        // Each column gets four keys, e.g. "Column.Name.Index", "Column.Name.Width",
        // "Column.Name.SortOrder" and "Column.Name.SortIndex".
        for (ColumnSettings s: columnSettings) {
            setInt(columnsRoot + s.getId() + ".Index", s.getColumnIndex());
            setInt(columnsRoot + s.getId() + ".Width", s.getWidth());
            setEnum(columnsRoot + s.getId() + ".SortOrder", s.getSortOrder());
            setInt(columnsRoot + s.getId() + ".SortIndex", s.getSortIndex());
        }
    }

    /**
     * Returns the application column settings.
     * @return the column settings
     */
    public List<ColumnSettings> getColumns() {
        return getTableColumns(null);
    }

    /**
     * Returns the column settings for the specified table.
     * @param id the table identifier
     * @return the column settings
     */
    public List<ColumnSettings> getTableColumns(final String id) {
        String columnsRoot;
        if (id == null) {
            columnsRoot = "Column.";
        } else {
            columnsRoot = "Table." + id + ".Column.";
        }

        List<ColumnSettings> result = new ArrayList<>();
        // Each ".Index" key defines one column. A column with other keys but no Index key is not
        // returned.
        for (String key: getStore().getMatchingKeys(columnsRoot + "*.Index")) {
            // The id runs from the root to the last dot, so "Column.Name.Index" gives "Name", and
            // an id containing dots such as "a.b" stays whole.
            String columnId = key.substring(columnsRoot.length(), key.lastIndexOf('.'));
            ColumnSettings columnSettings = new ColumnSettings(columnId);
            // The fallbacks are index 999, width 150, UNSORTED and sort index -1.
            columnSettings.setColumnIndex(getInt(columnsRoot + columnId + ".Index", 999));
            columnSettings.setWidth(getInt(columnsRoot + columnId + ".Width", 150));
            columnSettings.setSortOrder(getEnum(SortOrder.class, columnsRoot + columnId + ".SortOrder", SortOrder.UNSORTED));
            columnSettings.setSortIndex(getInt(columnsRoot + columnId + ".SortIndex", -1));
            // An unsorted column always gets sort index -1, whatever was stored.
            if (columnSettings.getSortOrder() == SortOrder.UNSORTED) {
                columnSettings.setSortIndex(-1);
            }
            result.add(columnSettings);
        }
        return result;
    }

    /**
     * Returns information about the visibility of a specific column.
     * @param id the column identifier
     * @return true if the specified column is visible
     */
    public boolean isColumnVisible(final String id) {
        // Visibility is read as an option, so it is false unless a KeyedOption with this key was
        // registered.
        return getOptionValue("Column." + id + ".Visible");
    }

    /**
     * Returns information about the visibility of a specific column in a specific table.
     * @param tableId the table identifier
     * @param columnId the column identifier
     * @return true if the specified column is visible
     */
    public boolean isTableColumnVisible(final String tableId, final String columnId) {
        return getOptionValue("Table." + tableId + ".Column." + columnId + ".Visible");
    }

    /**
     * Returns the color for the specified key, or null if there is no color for the key.
     * @param key the key identifying the color
     * @return the color with the specified key, or null if there is no color for the key
     */
    private Color getColorOrNull(final String key) {
        return getColorOr(key, null);
    }

    /**
     * Returns the color for the specified key, or the specified default color if there is no color for the key.
     * @param key the key identifying the color
     * @param defaultColor the default color to be returned if there is no color for the key found
     * @return the color with the specified key, or the specified default color if there is no color for the key
     */
    private Color getColorOr(final String key, final Color defaultColor) {
        if (getString(key) == null) {
            return defaultColor;
        } else {
            // The stored int is read as ARGB with alpha kept; putColor stores getRGB, which
            // includes alpha.
            return new Color(getInt(key), true);
        }
    }

    /**
     * Sets a new color.
     * @param key the key identifying the color
     * @param color the color to set
     */
    private void putColor(final String key, final Color color) {
        // The event fires only when the color differs from the stored one or when none is stored.
        if (!color.equals(getColorOrNull(key))) {
            setInt(key, color.getRGB());
            post(new PropertyEvent(this, key));
        }
    }

    /**
     * Converts the given keystroke to a shortcut text.
     * @param keyStroke the keystroke to convert
     * @return the shortcut text
     */
    private static String toShortcutText(final KeyStroke keyStroke) {
        if (keyStroke == null) {
            return null;
        }
        // This is an identity comparison, so only the shared NO_KEY_STROKE instance is written as
        // "NONE".
        if (keyStroke == SampleText.NO_KEY_STROKE) {
            return "NONE";
        }
        // The modifier text is joined to the key name by a space, e.g. "Ctrl+Shift S".
        // parseKeyStroke splits on both space and '+'.
        int mods = keyStroke.getModifiers();
        StringBuilder sb = new StringBuilder();
        if ((mods & InputEvent.META_DOWN_MASK) != 0) {
            sb.append("Meta+");
        }
        if ((mods & InputEvent.CTRL_DOWN_MASK) != 0) {
            sb.append("Ctrl+");
        }
        if ((mods & InputEvent.ALT_DOWN_MASK) != 0) {
            sb.append("Alt+");
        }
        if ((mods & InputEvent.SHIFT_DOWN_MASK) != 0) {
            sb.append("Shift+");
        }
        String modifier = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        String key = keyCodeToName(keyStroke.getKeyCode());
        if (modifier.length() > 0) {
            return modifier + " " + key;
        } else {
            return key;
        }
    }

    /**
     * Converts a given key code to the name of the corresponding key.
     * @param keyCode the key code to convert
     * @return the name of the corresponding key
     */
    private static String keyCodeToName(final int keyCode) {
        // VK_UNDEFINED has no name. null also results when no VK_ field matches or when reflection
        // fails.
        if (keyCode == KeyEvent.VK_UNDEFINED) {
            return null;
        }

        try {
            // The first public VK_ field with this code wins, and its name is returned without the
            // "VK_" prefix; for example, VK_DELETE gives "DELETE".
            for (Field f: KeyEvent.class.getFields()) {
                String name = f.getName();
                if (name.startsWith("VK_")) {
                    int code = f.getInt(null);
                    if (code == keyCode) {
                        return name.substring(3);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(null, e);
        }

        return null;
    }

    /**
     * Converts the given text to a shortcut keystroke.
     * @param text the text to convert
     * @return the corresponding keystroke, or null if the text does not represent a keystroke
     */
    private static KeyStroke parseKeyStroke(final String text) {
        if (text == null) {
            return null;
        }
        // "NONE" is checked before tokenizing; otherwise it would be treated as a key name.
        if (text.equals("NONE")) {
            return SampleText.NO_KEY_STROKE;
        }

        int modifiers = 0;
        String rest = null;
        // Modifier names match case-insensitively, and all other tokens are rejoined with single
        // spaces as the key name. Example: "ctrl+shift S" gives CTRL_DOWN_MASK | SHIFT_DOWN_MASK
        // with VK_S.
        StringTokenizer st = new StringTokenizer(text, " +");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equalsIgnoreCase("Ctrl")) {
                modifiers |= KeyEvent.CTRL_DOWN_MASK;
            } else if (token.equalsIgnoreCase("Alt")) {
                modifiers |= KeyEvent.ALT_DOWN_MASK;
            } else if (token.equalsIgnoreCase("Shift")) {
                modifiers |= KeyEvent.SHIFT_DOWN_MASK;
            } else if (token.equalsIgnoreCase("Meta")) {
                modifiers |= KeyEvent.META_DOWN_MASK;
            } else {
                if (rest == null) {
                    rest = token;
                } else {
                    rest = rest + ' ' + token;
                }
            }
        }
        // Text with only modifiers, or with an unknown key name, gives null.
        if (rest != null) {
            int keyCode = keyCodeFor(rest);
            if (keyCode != KeyEvent.VK_UNDEFINED) {
                return KeyStroke.getKeyStroke(keyCode, modifiers);
            }
        }

        return null;
    }

    /**
     * Returns the key code constant corresponding to the given key name.
     * @param keyName the key name
     * @return the key code constant corresponding to the given key name, or VK_UNDEFINED if the name is invalid
     */
    private static int keyCodeFor(final String keyName) {
        try {
            // The name is upper-cased, so "s" and "S" both map to VK_S. Any lookup failure gives
            // VK_UNDEFINED.
            String name = "VK_" + keyName.toUpperCase();
            Field field = KeyEvent.class.getField(name);
            return field.getInt(null);
        } catch (Exception ignored) {
        }
        return KeyEvent.VK_UNDEFINED;
    }


    // INNER CLASSES ***************************************************************************************************

    /**
     * This class is used to indicate that a property has been updated.
     */
    public static class PropertyEvent extends EventObject {

        /**
         * The name of the changed property.
         */
        private final String propertyName;

        /**
         * Constructs a PropertyEvent instance.
         * @param source the source of the event
         * @param propertyName the name of the changed property
         */
        public PropertyEvent(final Settings source, final String propertyName) {
            super(source);
            // The name is an option key, a group key or a color key, depending on which method
            // fires the event.
            this.propertyName = propertyName;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " - property " + propertyName;
        }

        public String getPropertyName() {
            return propertyName;
        }
    }

}
