/*
 * Keeps the look-and-feel fonts in step with the application settings. At first use it keeps a
 * copy of the UIManager defaults and joins the SampleText strings into two sample texts.
 * getFamilies scans the installed fonts for families that can draw every character of a sample.
 * applyFonts, applyPlainFont and applyExtendedFont write a font into UIManager under one of two
 * key groups, and a null font restores the copied defaults.
 */
package nl.oblano.application.ui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import nl.oblano.application.SampleText;
import nl.oblano.application.data.AppSettings;
import nl.oblano.util.Locales;

/**
 * A class to manage the fonts used by the application.
 */
public class FontManager {

    /**
     * PLAIN picks plainFontKeys and plainSample; EXTENDED picks extendedFontKeys and
     * extendedSample.
     */
    public enum FontMode {PLAIN, EXTENDED}

    private static final UIDefaults defaults;
    private static final String[] plainFontKeys;
    private static final String[] extendedFontKeys;

    private static final String plainSample;
    private static final String extendedSample;

    static {
        // A copy taken at first use of the class, so later UIManager.put calls leave it alone; the
        // getDefault methods and putFont's null branch read from it.
        defaults = (UIDefaults)UIManager.getDefaults().clone();
        // Standard widgets, which receive the settings' standard font.
        plainFontKeys = new String[] {
            "Button.font",
            "CheckBox.font",
            "CheckBoxMenuItem.font",
            "ColorChooser.font",
            "DesktopIcon.font",
            "Label.font",
            "Menu.font",
            "MenuBar.font",
            "MenuItem.font",
            "OptionPane.font",
            "Panel.font",
            "PopupMenu.font",
            "ProgressBar.font",
            "RadioButton.font",
            "RadioButtonMenuItem.font",
            "ScrollPane.font",
            "TabbedPane.font",
            "TableHeader.font",
            "TitledBorder.font",
            "ToggleButton.font",
            "ToolBar.font",
            "ToolTip.font",
            "Tree.font",
            "Viewport.font"
        };

        // Text-entry and data widgets, which receive the settings' data font.
        extendedFontKeys = new String[] {
            "ComboBox.font",
            "EditorPane.font",
            "FormattedTextField.font",
            "List.font",
            "PasswordField.font",
            "Spinner.font",
            "Table.font",
            "TextArea.font",
            "TextField.font",
            "TextPane.font"
        };

        // The extended sample is the plain sample plus one more part, so any family that passes
        // for EXTENDED also passes for PLAIN.
        final StringBuilder stringBuilder = new StringBuilder();
        for(final String string: SampleText.primarySamples) {
            stringBuilder.append(string);
        }
        for(final String string: SampleText.secondarySamples) {
            stringBuilder.append(string);
        }
        for(final String string: SampleText.tertiarySamples) {
            stringBuilder.append(string);
        }
        for(final String string: SampleText.quaternarySamples) {
            stringBuilder.append(string);
        }
        plainSample = stringBuilder.toString();
        extendedSample = plainSample + String.valueOf(SampleText.extendedSample);
    }

    /**
     * Sets the fonts as defined in the application settings.
     */
    public static void applyFonts() {
        // A null setting leaves the current UIManager font in place rather than restoring the
        // default.
        Font f = AppSettings.getInstance().getStandardFont();
        if(f != null) {
            applyPlainFont(f);
        }
        f = AppSettings.getInstance().getDataFont();
        if(f != null) {
            applyExtendedFont(f);
        }
    }

    /**
     * Returns a list of the font families which have a set of glyphs that can display all of the
     * characters in the related sample string.
     * @param fontMode the font mode; a plain font for standard widgets, or an extended font for
     *                 text-related widgets
     * @return a list of font families
     */
    public static List<String> getFamilies(final FontMode fontMode) {
        String sample = fontMode == FontMode.PLAIN ? plainSample : extendedSample;

        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // The TreeSet keeps one sorted entry per family, so the bold and italic faces of a family
        // give a single name.
        final Set<String> families = new TreeSet<>();   // a set with unique and sorted strings
        for(final Font font: ge.getAllFonts()) {
            // if canDisplayUpTo returns -1 then the font can display all characters in the sample string
            if(font.canDisplayUpTo(sample) == -1) {
                // Family names use the US locale, so the results compare the same whatever the
                // default locale is.
                families.add(font.getFamily(Locales.US));
            }
        }
        return new ArrayList<>(families);
    }

    public static boolean supports(final String family, final FontMode fontMode) {
        // Each call scans every installed font again.
        return getFamilies(fontMode).contains(family);
    }

    public static Font getDefaultLabelFont() {
        return defaults.getFont("Label.font");
    }

    public static Font getDefaultTextFieldFont() {
        return defaults.getFont("TextField.font");
    }

    /**
     * Reads the live UIManager value, which reflects any applied font, unlike getDefaultLabelFont.
     */
    public static Font getLabelFont() {
        return UIManager.getFont("Label.font");
    }

    public static Font getTextFieldFont() {
        return UIManager.getFont("TextField.font");
    }

    public static void applyPlainFont(final Font font) {
        putFont(font, plainFontKeys);
    }

    public static void applyExtendedFont(final Font font) {
        putFont(font, extendedFontKeys);
    }

    private static void putFont(final Font font, final String[] keys) {
        // A null font puts back each key's value from the copied defaults.
        if(font == null) {
            for(final String key: keys) {
                UIManager.put(key, defaults.get(key));
            }
        } else {
            // Only the name, style and size are carried over, and the one FontUIResource is shared
            // by all keys in the group.
            final FontUIResource fontResource =
                new FontUIResource(font.getName(), font.getStyle(), font.getSize());
            for(final String key: keys) {
                UIManager.put(key, fontResource);
            }
        }
    }

}
