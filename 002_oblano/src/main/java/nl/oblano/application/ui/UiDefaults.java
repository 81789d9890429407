/*
 * Adjusts the global Swing UIManager defaults to the application's settings and pushes them onto
 * existing component trees. installDefaults writes fixed values (empty chooser button tooltips,
 * zero mnemonics, table colors), the select-all-on-focus flag from AppSettings and, last, the
 * chooser texts for the configured locale through applyLocaleTexts, which can also be called alone
 * when the language changes. refreshUi then sets the default component locale, re-applies
 * UIManager fonts to text-like components found by a recursive search and updates the tree's look
 * and feel. The class keeps no state of its own; every change lives in UIManager.
 */
package nl.oblano.application.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import nl.oblano.application.data.AppSettings;

/**
 * Class with methods to bring the ui defaults in accordance with the required settings.
 *
 */
public final class UiDefaults {

    /**
     * Every chooser text key that the non-Dutch branch reloads from the look-and-feel defaults; it
     * includes HSV, HSL, CMYK and hex labels that the Dutch branch does not set, so under Dutch
     * those keep whatever value they had.
     */
    private static final String[] FILE_CHOOSER_KEYS = new String[]{
            "FileChooser.lookInLabelText",
            "FileChooser.saveInLabelText",
            "FileChooser.fileNameLabelText",
            "FileChooser.folderNameLabelText",
            "FileChooser.filesOfTypeLabelText",
            "FileChooser.openButtonText",
            "FileChooser.cancelButtonText",
            "FileChooser.saveButtonText",
            "FileChooser.upFolderToolTipText",
            "FileChooser.newFolderToolTipText",
            "FileChooser.listViewButtonToolTipText",
            "FileChooser.detailsViewButtonToolTipText",
            "FileChooser.acceptAllFileFilterText",
            "ColorChooser.swatchesNameText",
            "ColorChooser.swatchesRecentText",
            "ColorChooser.previewText",
            "ColorChooser.sampleText",
            "ColorChooser.hsvHueText",
            "ColorChooser.hsvSaturationText",
            "ColorChooser.hsvValueText",
            "ColorChooser.hsvTransparencyText",
            "ColorChooser.hslHueText",
            "ColorChooser.hslSaturationText",
            "ColorChooser.hslLightnessText",
            "ColorChooser.hslTransparencyText",
            "ColorChooser.rgbBlueText",
            "ColorChooser.rgbGreenText",
            "ColorChooser.rgbRedText",
            "ColorChooser.rgbAlphaText",
            "ColorChooser.rgbHexCodeText",
            "ColorChooser.cmykCyanText",
            "ColorChooser.cmykMagentaText",
            "ColorChooser.cmykYellowText",
            "ColorChooser.cmykBlackText",
            "ColorChooser.cmykAlphaText"
    };

    /**
     * Mnemonic keys that installDefaults sets to 0, which Swing treats as no mnemonic key.
     */
    private static final String[] MNEMONIC_KEYS = new String[]{
            "FileChooser.openButtonMnemonic",
            "FileChooser.cancelButtonMnemonic",
            "FileChooser.saveButtonMnemonic",
            "FileChooser.lookInLabelMnemonic",
            "FileChooser.saveInLabelMnemonic",
            "FileChooser.fileNameLabelMnemonic",
            "FileChooser.folderNameLabelMnemonic",
            "FileChooser.filesOfTypeLabelMnemonic",
            "ColorChooser.swatchesMnemonic",
            "ColorChooser.hsbMnemonic",
            "ColorChooser.hsvMnemonic",
            "ColorChooser.hslMnemonic",
            "ColorChooser.cmykMnemonic",
            "ColorChooser.rgbMnemonic",
            "ColorChooser.resetMnemonic",
            "ColorChooser.rgbBlueMnemonic",
            "ColorChooser.rgbGreenMnemonic",
            "ColorChooser.rgbRedMnemonic",
            "ColorChooser.rgbHexCodeMnemonic"
    };

    // ------------------------------------------------------------------------
    // Static methods
    // ------------------------------------------------------------------------

    /**
     * Installs settings specific UI defaults.
     */
    public static void installDefaults() {

        // no tooltips on the file chooser buttons
        UIManager.put("FileChooser.openButtonToolTipText", "");
        UIManager.put("FileChooser.cancelButtonToolTipText", "");
        UIManager.put("FileChooser.saveButtonToolTipText", "");

        // no mnemonics
        for (final String key : MNEMONIC_KEYS) {
            // Integer 0 is put for each key, so the chooser UIs find no mnemonic to underline.
            UIManager.put(key, 0);
        }

        // select all text on focus, or not
        UIManager.put("TextField.selectAllOnFocus", AppSettings.getInstance().isSelectAllOnFocus());

        // table background follows the label background
      UIManager.put("Table.background", UIManager.getColor("Label.background"));
      // The table background copies Label.background as it is at call time, so a later
      // look-and-feel change needs another call; the selection color is fixed and does not follow
      // the look and feel.
      UIManager.put("Table.selectionBackground", new Color(218, 228, 240));

        // set texts
        applyLocaleTexts(AppSettings.getInstance().getLocale());

    }

    /**
     * Applies locale specific key values for the UI manager.
     *
     * @param locale The locale
     */
    public static void applyLocaleTexts(final Locale locale) {

        // Only the language is compared, so nl_NL and nl_BE both get the Dutch texts.
        if (locale.getLanguage().equals("nl")) {

            UIManager.put("FileChooser.lookInLabelText", "Kijk in:");
            UIManager.put("FileChooser.saveInLabelText", "Opslaan in:");
            UIManager.put("FileChooser.fileNameLabelText", "Bestandsnaam:");
            UIManager.put("FileChooser.folderNameLabelText", "Map:");
            UIManager.put("FileChooser.filesOfTypeLabelText", "Bestanden van type:");
            UIManager.put("FileChooser.openButtonText", "Openen");
            UIManager.put("FileChooser.cancelButtonText", "Annuleren");
            UIManager.put("FileChooser.saveButtonText", "Opslaan");
            UIManager.put("FileChooser.upFolderToolTipText", "Bovenliggende map");
            UIManager.put("FileChooser.newFolderToolTipText", "Nieuwe map maken");
            UIManager.put("FileChooser.listViewButtonToolTipText", "Lijst");
            UIManager.put("FileChooser.detailsViewButtonToolTipText", "Details");
            UIManager.put("FileChooser.acceptAllFileFilterText", "Alle bestanden");
            UIManager.put("ColorChooser.swatchesNameText", "Kleurstalen");
            UIManager.put("ColorChooser.swatchesRecentText", "Recent:");
            UIManager.put("ColorChooser.previewText", "Voorvertoning");
            UIManager.put("ColorChooser.sampleText", "Voorbeeld Tekst Voorbeeld Tekst");
            UIManager.put("ColorChooser.rgbBlueText", "Blauw");
            UIManager.put("ColorChooser.rgbGreenText", "Groen");
            UIManager.put("ColorChooser.rgbRedText", "Rood");
            UIManager.put("ColorChooser.rgbAlphaText", "Alfa");

        } else {

            // Fetches the look and feel's own text for this locale, which also replaces Dutch
            // texts left by an earlier call with Dutch.
            for (final String key : FILE_CHOOSER_KEYS) {
                UIManager.put(key, UIManager.getLookAndFeelDefaults().get(key, locale));
            }

            // German gets its own swatch title after the reload, overriding the looked-up value;
            // other languages keep the look-and-feel texts.
            if (locale.getLanguage().equals("de")) {
                UIManager.put("ColorChooser.swatchesNameText", "Farbfelder");
            }

        }

    }

    /**
     * Applies UI manager's default settings to the UI components.
     */
    public static void refreshUi(final Container container) {
        // Components created later take the JVM default locale, which may differ from the locale
        // given to applyLocaleTexts unless the caller has set it.
        JComponent.setDefaultLocale(Locale.getDefault());
        // Fonts are set first, then updateComponentTreeUI reinstalls each component's UI delegate
        // with the current UIManager values.
        applyFonts(container);
        SwingUtilities.updateComponentTreeUI(container);
    }

    private static void applyFonts(final Container container) {
        // Each search also matches subclasses, so a component found by several loops keeps the
        // font of the last one that sets it. A JTextPane, also a JEditorPane, therefore ends with
        // TextPane.font.
        for (JComponent component : findComponentsOfType(container, JComboBox.class)) {
            component.setFont(UIManager.getFont("ComboBox.font"));
        }
        for (JComponent component : findComponentsOfType(container, JEditorPane.class)) {
            component.setFont(UIManager.getFont("EditorPane.font"));
        }
        for (JComponent component : findComponentsOfType(container, JFormattedTextField.class)) {
            component.setFont(UIManager.getFont("FormattedTextField.font"));
        }
        for (JComponent component : findComponentsOfType(container, JList.class)) {
            component.setFont(UIManager.getFont("List.font"));
        }
        for (JComponent component : findComponentsOfType(container, JPasswordField.class)) {
            component.setFont(UIManager.getFont("PasswordField.font"));
        }
        for (JComponent component : findComponentsOfType(container, JSpinner.class)) {
            component.setFont(UIManager.getFont("Spinner.font"));
        }
        for (JComponent component : findComponentsOfType(container, JTable.class)) {
            component.setFont(UIManager.getFont("Table.font"));
        }
        for (JComponent component : findComponentsOfType(container, JTextArea.class)) {
            component.setFont(UIManager.getFont("TextArea.font"));
        }
        for (JComponent component : findComponentsOfType(container, JTextField.class)) {
            // Password and formatted fields are also JTextFields; this loop runs after theirs, so
            // without the check it would overwrite their own fonts with TextField.font.
            if (!(component instanceof JPasswordField) && !(component instanceof JFormattedTextField)) {
                component.setFont(UIManager.getFont("TextField.font"));
            }
        }
        for (JComponent component : findComponentsOfType(container, JTextPane.class)) {
            component.setFont(UIManager.getFont("TextPane.font"));
        }
    }

    /**
     * Collects matching components below the container, depth first; the container itself is never
     * tested.
     */
    private static <T extends JComponent> List<T> findComponentsOfType(
            final Container container, final Class<T> type) {
        List<T> foundComponents = new ArrayList<>();
        for (Component component : container.getComponents()) {
            // A matching component's children are not searched in this call, but a search for
            // another type that doesn't match the parent still reaches them, such as a text field
            // inside a combo box or spinner.
            if (type.isInstance(component)) {
                // The isInstance test makes every added component an instance of type, so the cast
                // matches.
                foundComponents.add((T) component);
            } else if (component instanceof Container childContainer) {
                foundComponents.addAll(findComponentsOfType(childContainer, type));
            }
        }
        return foundComponents;
    }

}
