/*
 * Converts numbers between Roman and Arabic form in a non-modal dialog. Two titled columns each
 * hold a field and a Convert button, and both buttons share one listener that picks the direction
 * from the button's action command. Roman to Arabic parses the trimmed text with
 * RomanNumerals.fromRoman. Arabic to Roman converts only positive values and clears the Roman
 * field otherwise. An AppException from either conversion is shown as a warning with its message,
 * and the target field is left as it was.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.TitledPanel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.calendar.RomanNumerals;
import nl.oblano.util.AppException;
import nl.oblano.messages.Literals;
import nl.oblano.messages.PlainText;

public final class NumberConversionDialog extends AtmDialog {

    public NumberConversionDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setDialogTitle(Literals.literal("Title|NumberConversion"));
        // Non-modal, so the user can keep working in the main window while it stays open.
        setModal(false);

        final ConversionPanel panel = new ConversionPanel();

        setCancelText(Literals.literal("Button|Close"));

        // There is only a Close button, because the dialog has no result to save.
        final ButtonPanel buttonBar = new ButtonPanel(getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }


    private class ConversionPanel extends TooltipPanel {

        private final PopupTextField romanField;
        private final IntegerField arabicField;

        public ConversionPanel() {
            romanField = new PopupTextField(12);
            arabicField = new IntegerField(12);

            // The Arabic field may be empty and starts that way.
            arabicField.setEmptyAllowed(true);
            arabicField.setValue(null);

            final ConvertListener listener = new ConvertListener();

            final LocalizedButton toArabicButton =
                    new LocalizedButton(Literals.literal("Button|Convert"));
            toArabicButton.addActionListener(listener);
            // The listener compares this exact string, so the two must stay the same.
            toArabicButton.setActionCommand("Roman to Arabic");

            final LocalizedButton toRomanButton =
                    new LocalizedButton(Literals.literal("Button|Convert"));
            toRomanButton.addActionListener(listener);
            // The listener treats any command other than Roman to Arabic as this direction.
            toRomanButton.setActionCommand("Arabic to Roman");

            final TitledPanel romanPanel =
                    new TitledPanel(Literals.literal("Field|Roman"));
            romanPanel.setLayout(
                    new MigLayout("insets 5, gapy 10!, wrap 1"));
            romanPanel.add(romanField);
            romanPanel.add(toArabicButton);

            final TitledPanel arabicPanel =
                    new TitledPanel(Literals.literal("Field|Arabic"));
            arabicPanel.setLayout(
                    new MigLayout("insets 5, gapy 10!, wrap 1"));
            arabicPanel.add(arabicField);
            arabicPanel.add(toRomanButton);

            setLayout(new BorderLayout(5, 5));
            add(romanPanel, BorderLayout.WEST);
            add(arabicPanel, BorderLayout.EAST);
        }


        /**
         * An inner class, so it can reach both fields and the outer dialog that parents the
         * warning.
         */
        private class ConvertListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                try {
                    if (event.getActionCommand().equals("Roman to Arabic")) {
                        // The text is trimmed first, so surrounding spaces in the field do not
                        // reach the parser.
                        final String s = romanField.getTrimmedText();
                        final int i = RomanNumerals.fromRoman(s);
                        arabicField.setValue(i);
                    } else {
                        final int i = arabicField.getValue();
                        // Zero or a negative number, such as 0 or -3, clears the Roman field
                        // instead of converting, since Roman numerals have no zero or negatives.
                        if (i > 0) {
                            final String s = RomanNumerals.toRoman(i);
                            romanField.setText(s);
                        } else {
                            romanField.setText(null);
                        }
                    }
                } catch (AppException e) {
                    // The outer dialog is the parent, so the warning belongs to this non-modal
                    // window.
                    MessageDialogs.showWarning(NumberConversionDialog.this,
                            new PlainText(e.getMessage()));
                }
            }
        }

    }

}
