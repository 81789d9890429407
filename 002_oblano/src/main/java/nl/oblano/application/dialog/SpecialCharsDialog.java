/*
 * Inserts a character chosen from a combo box into a target text component, replacing that
 * component's selection. The panel's radio buttons switch the combo between the lower-case and
 * upper-case lists from SampleText. The OK button, relabelled Insert, writes the chosen entry into
 * the field given to setTargetField.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.SampleText;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.messages.Literals;

public class SpecialCharsDialog extends ButtonDialog {

    private SpecialCharsPanel insertPanel;
    private JTextComponent targetField;

    public SpecialCharsDialog(final Window parent) {
        super(parent);
        setDialogTitle(Literals.literal("Title|SpecialCharacters"));

        insertPanel = new SpecialCharsPanel();
        setOkText(Literals.literal("Button|Insert"));
        setCancelText(Literals.literal("Button|Close"));

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        setLayout(new BorderLayout(10, 5));
        add(insertPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }

    public void setTargetField(final JTextComponent targetField) {
        this.targetField = targetField;
    }

    @Override
    protected void saveData() {
        // setTargetField must have been called before this runs, because targetField is read with
        // no null check. For a selection from 3 to 7, the four selected characters are removed and
        // the entry is inserted at 3.
        final int start = targetField.getSelectionStart();
        final int end = targetField.getSelectionEnd();
        try {
            if(end > start) {
                targetField.getDocument().remove(start, end - start);
            }
            targetField.getDocument().insertString(start, insertPanel.getInsertText(), null);
        } catch(Exception ignored) {
        }
        // The dialog is not hidden here, so it stays open after an insert.
        targetField.setCaretPosition(start + 1);
    }

    private static class SpecialCharsPanel extends BorderedPanel {

        private final LabelledRadioButton lowerCaseButton;
        private final LabelledRadioButton upperCaseButton;
        private final JComboBox<String> charSetCombo;

        SpecialCharsPanel() {
            final CaseChangeListener caseChangeListener = new CaseChangeListener();
            lowerCaseButton = new LabelledRadioButton(Literals.literal("Field|LowerCase"));
            lowerCaseButton.addActionListener(caseChangeListener);
            upperCaseButton = new LabelledRadioButton(Literals.literal("Field|UpperCase"));
            upperCaseButton.addActionListener(caseChangeListener);
            final ButtonGroup caseGroup = new ButtonGroup();
            caseGroup.add(lowerCaseButton);
            caseGroup.add(upperCaseButton);
            // Built from the array, the combo starts with the lower-case list and its first entry
            // selected, which matches the radio button selected below.
            charSetCombo = new JComboBox<>(SampleText.LOWER_CASE_CHARACTERS);
            // Setting the row count to the list length shows every entry in the popup without
            // scrolling.
            charSetCombo.setMaximumRowCount(SampleText.LOWER_CASE_CHARACTERS.length);

            setLayout(new MigLayout("insets 0 20 0 20, gapy 5!, flowy"));
            add(lowerCaseButton);
            add(upperCaseButton);
            add(charSetCombo, "growx");
            // setSelected fires no action event, so the listener does not run here; the combo
            // already holds the lower-case list.
            lowerCaseButton.setSelected(true);
        }

        public String getInsertText() {
            return (String)charSetCombo.getSelectedItem();
        }

        private class CaseChangeListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                final String[] chars;
                if(lowerCaseButton.isSelected()) {
                    chars = SampleText.LOWER_CASE_CHARACTERS;
                } else {
                    chars = SampleText.UPPER_CASE_CHARACTERS;
                }
                // Clearing empties the selection, and the first addItem on the empty model selects
                // that item. Each case switch therefore resets the choice to the first character,
                // even a click on the button that is already selected.
                charSetCombo.removeAllItems();
                for(final String c: chars) {
                    charSetCombo.addItem(c);
                }
                charSetCombo.setMaximumRowCount(chars.length);
            }
        }
    }
}
