/*
 * Converts between Roman and Arabic numbers in a non-modal window with two panels, each holding an
 * input field and a convert button. Both buttons share one listener that picks the direction from
 * the button's action command. The actual conversion is done by RepublicanYearFormat. Any
 * AppException raised during conversion is shown as a warning, and the fields keep their previous
 * values.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.ActionButton;
import nl.oblano.application.gui.components.BasePanel;
import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.NumberField;
import nl.oblano.application.gui.components.TextField;
import nl.oblano.application.gui.components.TitledPanel;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.formats.RepublicanYearFormat;
import nl.oblano.exception.AppException;
import nl.oblano.text.RawText;
import nl.oblano.text.TextKeys;

/**
 * Dialog for converting between Roman and Arabic numbers.
 */
public final class NumberConversionDialog
    extends BaseDialog {

    public NumberConversionDialog(final MainWindow parent) {
        super(parent);
        this.setTitleSource(TextKeys.keyOf("Title|NumberConversion"));
        this.setResizable(false);
        this.setModal(false);
        // The panel holds all conversion state; the dialog only adds a close button.
        final NumberConversionDialog.ConverterPanel converterPanel = new ConverterPanel();
        this.setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(this.getCancelButton());
        this.add(converterPanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
    }

    private class ConverterPanel
            extends BasePanel {

        private final TextField romanField;
        private final NumberField arabicField;

        public ConverterPanel() {
            this.romanField = new TextField(12);
            this.arabicField = new NumberField(12);
            // Allowing an empty number lets the Arabic field start blank instead of showing a
            // value.
            this.arabicField.setEmptyAllowed(true);
            this.arabicField.setNumber((Number)null);
            final ConversionListener conversionListener = new ConversionListener();
            final ActionButton toArabicButton = new ActionButton(TextKeys.keyOf("Button|Convert"));
            toArabicButton.addActionListener(conversionListener);
            // The command string must match the comparison in actionPerformed exactly; the other
            // button relies on not matching it.
            toArabicButton.setActionCommand("Roman to Arabic");
            final ActionButton toRomanButton = new ActionButton(TextKeys.keyOf("Button|Convert"));
            toRomanButton.addActionListener(conversionListener);
            toRomanButton.setActionCommand("Arabic to Roman");
            final TitledPanel romanPanel = new TitledPanel(TextKeys.keyOf("Field|Roman"));
            romanPanel.setLayout(new MigLayout("insets 5, gapy 10!, wrap 1"));
            romanPanel.add(this.romanField);
            romanPanel.add(toArabicButton);
            final TitledPanel arabicPanel = new TitledPanel(TextKeys.keyOf("Field|Arabic"));
            arabicPanel.setLayout(new MigLayout("insets 5, gapy 10!, wrap 1"));
            arabicPanel.add(this.arabicField);
            arabicPanel.add(toRomanButton);
            this.setLayout(new BorderLayout(5, 5));
            this.add(romanPanel, BorderLayout.WEST);
            this.add(arabicPanel, BorderLayout.EAST);
        }

        private class ConversionListener
                implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // Any command other than the Roman one is treated as Arabic to Roman.
                    if (e.getActionCommand().equals("Roman to Arabic")) {
                        this.convertRomanToArabic();
                    } else {
                        this.convertArabicToRoman();
                    }
                } catch (final AppException ex) {
                    // The warning is parented to the outer dialog, and the conversion is abandoned
                    // without changing either field.
                    Dialogs.showWarning(NumberConversionDialog.this, new RawText(ex.getMessage()));
                }
            }

            private void convertRomanToArabic()
                    throws AppException {
                // An invalid Roman string raises an AppException before the Arabic field is
                // touched. Example: "XIV" sets the Arabic field to 14.
                final int number = RepublicanYearFormat.toArabic(ConverterPanel.this.romanField.getInputText());
                ConverterPanel.this.arabicField.setNumber(Integer.valueOf(number));
            }

            private void convertArabicToRoman()
                    throws AppException {
                final int number = ConverterPanel.this.arabicField.getIntValue();
                // Roman numerals have no form for zero or negatives, so such values clear the
                // Roman field instead of converting. Example: 1999 becomes "MCMXCIX", and 0 gives
                // an empty field.
                if (number > 0) {
                    ConverterPanel.this.romanField.setText(RepublicanYearFormat.toRoman(number));
                } else {
                    ConverterPanel.this.romanField.setText(null);
                }
            }
        }
    }
}
