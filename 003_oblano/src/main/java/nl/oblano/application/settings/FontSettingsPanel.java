/*
 * Builds a label and a FontButton for the standard font and for the data font, for some container
 * to lay out. loadFonts reads both fonts from Settings. Each button opens one shared FontDialog
 * and keeps the choice in memory, and saveFonts writes both fonts back to Settings. A null font
 * stands for the default. Its button then describes the default label font or the default
 * text-field font.
 */
package nl.oblano.application.settings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.view.components.FontButton;
import nl.oblano.application.view.components.Label;
import nl.oblano.application.data.FontStyle;
import nl.oblano.application.data.Settings;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.gui.FontHelper;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

public final class FontSettingsPanel {

    private final FontButton standardFontButton;
    private final FontButton dataFontButton;
    private final Label standardFontLabel;
    private final Label dataFontLabel;

    private final Settings fontSettings = Settings.getInstance();

    /**
     * Working values between loadFonts and saveFonts. Null means the default font is used.
     */
    private Font standardFont;
    private Font dataFont;

    public FontSettingsPanel() {
        final FontButtonListener fontButtonListener = new FontButtonListener();
        standardFontLabel = new Label(TextKeys.keyOf("Field|StandardFont"));
        standardFontButton = new FontButton();
        standardFontButton.addActionListener(fontButtonListener);
        dataFontLabel = new Label(TextKeys.keyOf("Field|DataFont"));
        dataFontButton = new FontButton();
        dataFontButton.addActionListener(fontButtonListener);
    }

    public Label getStandardFontLabel() {
        return standardFontLabel;
    }

    public FontButton getStandardFontButton() {
        return standardFontButton;
    }

    public Label getDataFontLabel() {
        return dataFontLabel;
    }

    public FontButton getDataFontButton() {
        return dataFontButton;
    }

    public void loadFonts() {
        setStandardFont(fontSettings.getStandardFont());
        setDataFont(fontSettings.getDataFont());
    }

    /**
     * Null fonts are passed on unchanged, so a font left at its default is stored as null.
     */
    public void saveFonts() {
        fontSettings.setStandardFont(getStandardFont());
        fontSettings.saveStandardFont(getStandardFont());
        fontSettings.setDataFont(getDataFont());
        fontSettings.saveDataFont(getDataFont());
    }

    private Font getStandardFont() {
        return standardFont;
    }

    /**
     * The button text always describes a real font. When the value is null, it shows the default
     * label font, while the field itself stays null.
     */
    private void setStandardFont(final Font font) {
        standardFont = font;
        if(font != null) {
            standardFontButton.setValue(toTemplate(font));
        } else {
            standardFontButton.setValue(toTemplate(FontHelper.defaultLabelFont()));
        }
    }

    private Font getDataFont() {
        return dataFont;
    }

    private void setDataFont(final Font font) {
        dataFont = font;
        if(font != null) {
            dataFontButton.setValue(toTemplate(font));
        } else {
            dataFontButton.setValue(toTemplate(FontHelper.defaultTextFieldFont()));
        }
    }

    /**
     * Builds the button text from the "Template|Font" message with the font name, size and a label
     * for its style. A 12-point bold font, for example, passes its name, 12 and the label of the
     * bold FontStyle.
     */
    private static TextItem toTemplate(final Font font) {
        final EnumLabel styleLabel = new EnumLabel<>(FontStyle.getFontStyle(font.getStyle()));
        return new KeyedMessage("Template|Font", font.getName(), font.getSize(), styleLabel);
    }

    private class FontButtonListener implements ActionListener {

        /**
         * Created on the first click and shared by both buttons. Its parent must be a
         * ButtonDialog, so a click while the button is not inside one does nothing.
         */
        private FontDialog fontDialog;

        @Override
        public void actionPerformed(final ActionEvent e) {
            if(fontDialog == null) {
                final Object parent = ((FontButton)e.getSource()).getTopLevelAncestor();
                if(!(parent instanceof ButtonDialog)) {
                    return;
                }
                fontDialog = new FontDialog((ButtonDialog)parent);
                fontDialog.setFontNames(FontHelper.availableFamilies(FontHelper.FontMode.EXTENDED));
            }
            if(e.getSource() == standardFontButton) {
                fontDialog.setTitleSource(TextKeys.keyOf("Field|StandardFont"));
                // Each button passes its own default, so FontDialog can report a choice equal to
                // that default as null.
                fontDialog.setFonts(standardFont, FontHelper.defaultLabelFont());
            } else {
                fontDialog.setTitleSource(TextKeys.keyOf("Field|DataFont"));
                fontDialog.setFonts(dataFont, FontHelper.defaultTextFieldFont());
            }
            fontDialog.setVisible(true);
            // A cancel keeps the current font. An accepted default arrives as null, and the setter
            // then shows the default's description.
            if(fontDialog.isCancelled()) {
                return;
            }
            if(e.getSource() == standardFontButton) {
                setStandardFont(fontDialog.getSelectedFont());
            } else {
                setDataFont(fontDialog.getSelectedFont());
            }

        }

    }

}
