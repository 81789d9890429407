/*
 * Holds the label and field pairs for the standard font and the data font. They are exposed
 * through getters for placement elsewhere, because the class is not itself a component. The chosen
 * fonts are buffered between load and save. A null font stands for the built-in default: the field
 * then shows the default label or text field font, and save passes null on to the settings.
 * Clicking either field opens one shared FontDialog, whose result replaces the buffered font
 * unless the dialog was cancelled.
 */
package nl.oblano.application.settings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.FontStyle;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.swing.components.ActionTextField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.FontManager;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

public final class FontsPanel {

    private final ActionTextField standardFontField;
    private final ActionTextField dataFontField;

    private final ValueLabel standardLabel;
    private final ValueLabel dataLabel;

    private final AppSettings settings;

    /**
     * Buffered choice for the standard font; null means the default font.
     */
    private Font standardFont;
    private Font dataFont;

    public FontsPanel() {
        this.settings = AppSettings.getInstance();
        final FontButtonListener listener = new FontButtonListener();
        standardLabel = new ValueLabel(Literals.literal("Field|StandardFont"));
        standardFontField = new ActionTextField();
        standardFontField.addActionListener(listener);
        dataLabel = new ValueLabel(Literals.literal("Field|DataFont"));
        dataFontField = new ActionTextField();
        dataFontField.addActionListener(listener);
    }

    public ValueLabel getStandardLabel() {
        return standardLabel;
    }

    public ActionTextField getStandardFontField() {
        return standardFontField;
    }

    public ValueLabel getDataLabel() {
        return dataLabel;
    }

    public ActionTextField getDataFontField() {
        return dataFontField;
    }

    public void load() {
        setStandardFont(settings.getStandardFont());
        setDataFont(settings.getDataFont());
    }

    /**
     * Each font, null included, is stored and then applied.
     */
    public void save() {
        settings.setStandardFont(getStandardFont());
        settings.applyStandardFont(getStandardFont());
        settings.setDataFont(getDataFont());
        settings.applyDataFont(getDataFont());
    }

    private Font getStandardFont() {
        return standardFont;
    }

    private void setStandardFont(final Font font) {
        this.standardFont = font;
        if (font != null) {
            standardFontField.setTextValue(toFontTemplate(font));
        } else {
            // Only the displayed text falls back to the default; standardFont itself stays null.
            standardFontField.setTextValue(toFontTemplate(FontManager.getDefaultLabelFont()));
        }
    }

    private Font getDataFont() {
        return dataFont;
    }

    private void setDataFont(final Font font) {
        this.dataFont = font;
        if (font != null) {
            dataFontField.setTextValue(toFontTemplate(font));
        } else {
            dataFontField.setTextValue(toFontTemplate(FontManager.getDefaultTextFieldFont()));
        }
    }

    /**
     * Builds the localized Template|Font message from the font's name, size and style label.
     */
    private static Translatable toFontTemplate(final Font font) {
        final EnumLabel styleLabel = new EnumLabel<>(FontStyle.getFontStyle(font.getStyle()));
        return new MessageKey("Template|Font", font.getName(), font.getSize(), styleLabel);
    }

    private class FontButtonListener implements ActionListener {

        /**
         * Created on the first click and then reused for both fields.
         */
        private FontDialog dialog;

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (dialog == null) {
                // Without an AppDialog ancestor there is no parent for FontDialog, so the click is
                // ignored.
                if (!(((ActionTextField)e.getSource()).getTopLevelAncestor() instanceof AppDialog)) {
                    return;
                }
                dialog = new FontDialog((AppDialog)((ActionTextField)e.getSource()).getTopLevelAncestor());
                // The family list is loaded only once, when the dialog is created.
                dialog.setFamilies(FontManager.getFamilies(FontManager.FontMode.EXTENDED));
            }
            if (e.getSource() == standardFontField) {
                dialog.setDialogTitle(Literals.literal("Field|StandardFont"));
                // Passes the buffered font, which may be null, together with the matching default;
                // the dialog shows the default when the buffered font is null.
                dialog.setFonts(standardFont, FontManager.getDefaultLabelFont());
            } else {
                dialog.setDialogTitle(Literals.literal("Field|DataFont"));
                dialog.setFonts(dataFont, FontManager.getDefaultTextFieldFont());
            }
            dialog.setVisible(true);
            if (dialog.isCancelled()) {
                return;
            }
            if (e.getSource() == standardFontField) {
                // A null result means the default was chosen, and the field is reset to show it.
                setStandardFont(dialog.getSelectedFont());
            } else {
                setDataFont(dialog.getSelectedFont());
            }
        }

    }

}
