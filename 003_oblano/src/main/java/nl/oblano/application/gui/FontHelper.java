/*
 * Sets the Swing default fonts for two groups of UI keys and lists the installed font families
 * that can show a fixed set of characters. A clone of the look-and-feel defaults taken when the
 * class loads is kept, so each key group can later be reset to it. applyFontSettings pushes the
 * fonts stored in Settings into UIManager; availableFamilies scans every installed font against
 * the plain or extended character set.
 */
package nl.oblano.application.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import nl.oblano.application.FontNames;
import nl.oblano.application.data.Settings;
import nl.oblano.util.Locales;

/**
 * This class helps to establish font settings.
 */

public class FontHelper {

    /**
     * Selects both the character set checked in availableFamilies and, by convention, which key
     * group a font is meant for.
     */
    public enum FontMode {PLAIN, EXTENDED}

    /**
     * Snapshot of UIManager defaults taken when this class is first loaded; putFont(null, ...)
     * restores keys from it.
     */
    private final static UIDefaults defaultDefaults =
            (UIDefaults)UIManager.getDefaults().clone();
    private final static String[] plainFontKeys = { "Button.font", "CheckBox.font",
            "CheckBoxMenuItem.font", "ColorChooser.font", "DesktopIcon.font",
            "Label.font", "Menu.font", "MenuBar.font", "MenuItem.font", "OptionPane.font",
            "Panel.font", "PopupMenu.font", "ProgressBar.font", "RadioButton.font",
            "RadioButtonMenuItem.font", "ScrollPane.font", "TabbedPane.font", "TableHeader.font",
            "TitledBorder.font", "ToggleButton.font", "ToolBar.font", "ToolTip.font",
            "Tree.font", "Viewport.font"
    };
    private final static String[] extendedFontKeys = { "ComboBox.font", "EditorPane.font",
            "FormattedTextField.font", "List.font", "PasswordField.font", "Spinner.font",
            "Table.font", "TextArea.font", "TextField.font", "TextPane.font"
    };
    private static final String plainCharacters;
    private static final String extendedCharacters;

    static {
        // Builds the plain test string from four parts in order; the extended string is that
        // string plus FontNames.EXTRA, so any family passing EXTENDED also passes PLAIN.
        final StringBuilder sb = new StringBuilder();
        for(final String s: FontNames.PART_1)
            sb.append(s);
        for(final String s: FontNames.PART_2)
            sb.append(s);
        for(final String s: FontNames.PART_3)
            sb.append(s);
        for(final String s: FontNames.PART_4)
            sb.append(s);
        plainCharacters = sb.toString();
        extendedCharacters = plainCharacters + String.valueOf(FontNames.EXTRA);
    }

    /**
     * Only non-null settings are applied, so an unset font leaves the current UIManager value
     * untouched rather than restoring the default.
     */
    public static void applyFontSettings() {

        final Font plainFont = Settings.getInstance().getPlainFont();
        if(plainFont != null) {
            applyPlainFont(plainFont);
        }

        final Font extendedFont = Settings.getInstance().getExtendedFont();
        if(extendedFont != null) {
            applyExtendedFont(extendedFont);
        }
    }

    /**
     * Returns, sorted and without duplicates, the localized family names of all installed fonts
     * that can display every character of the chosen set.
     */
    public static List<String> availableFamilies(final FontMode mode) {

        final String characters;
        if(mode == FontMode.PLAIN) {
            characters = plainCharacters;
        } else {
            characters = extendedCharacters;
        }

        final Locale locale = Locales.getLocale();
        final Set<String> set = new TreeSet<>();

        final GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for(final Font font: environment.getAllFonts()) {
            // canDisplayUpTo returns -1 only when every character can be displayed; any other
            // value is the index of the first one that cannot.
            if(font.canDisplayUpTo(characters) == -1) {
                // Several faces of one family, such as bold and italic, collapse into one entry
                // because the TreeSet keeps each name once.
                set.add(font.getFamily(locale));
            }
        }

        return new ArrayList<>(set);
    }

    /**
     * Rescans every installed font on each call, and compares against the localized family name.
     */
    public static boolean isFamilyAvailable(final String family, final FontMode mode) {
        return availableFamilies(mode).contains(family);
    }

    public static Font defaultLabelFont() {
        return defaultDefaults.getFont("Label.font");
    }

    public static Font defaultTextFieldFont() {
        return defaultDefaults.getFont("TextField.font");
    }

    public static Font currentLabelFont() {
        return UIManager.getFont("Label.font");
    }

    public static Font currentTextFieldFont() {
        return UIManager.getFont("TextField.font");
    }

    public static void applyPlainFont(final Font font) {
        putFont(font, plainFontKeys);
    }

    public static void applyExtendedFont(final Font font) {
        putFont(font, extendedFontKeys);
    }

    /**
     * With a null font every key is reset from the load-time snapshot; otherwise one shared font
     * value is stored under every key in the group.
     */
    private static void putFont(final Font font, final String[] keys) {
        if(font == null) {
            for(final String key: keys) {
                UIManager.put(key, defaultDefaults.get(key));
            }
        } else {
            // Rebuilt from name, style and size as a FontUIResource, which Swing treats as a
            // look-and-feel value that components receive when their UI is installed or updated.
            final FontUIResource value =
                    new FontUIResource(font.getName(), font.getStyle(), font.getSize());
            for(final String key: keys)
                UIManager.put(key, value);
        }
    }

}
