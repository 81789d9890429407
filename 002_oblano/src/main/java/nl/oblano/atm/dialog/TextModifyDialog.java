/*
 * Edits a single text value in a dialog owned by another AtmDialog. The caller passes the starting
 * value to setText, which stores it and fills the field, and then shows the dialog. saveData
 * replaces the stored value with the field's getTrimmedText result and hides. After a cancel,
 * getText returns the value last given to setText. Focus goes to the text field whenever the
 * dialog gains focus.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.messages.Literals;

/**
 * Dialog for modifying a text value.
 */
public final class TextModifyDialog extends AtmDialog {

    private TextModifyPanel panel;
    private String text;

    public TextModifyDialog(final AtmDialog parent) {

        super(parent);
        setDialogTitle(Literals.literal("Title|ModifyText"));
        setResizable(true);
        // initialization:
        panel = new TextModifyPanel(parent.getApp());
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        // layout:
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        // button text:
        setOkText(ActionType.MAINTENANCE_FIELD.getLabel());
    }

    @Override
    public String getStorageKey() {
        return "TextModifyDialog";
    }

    /**
     * Returns the text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text.
     *
     * @param text the text
     */
    public void setText(final String text) {
        // Storing the value here as well as in the field means a cancel leaves getText returning
        // this original value.
        this.text = text;
        panel.setText(text);
    }

    @Override
    protected void onFocusGained() {
        // Puts the cursor in the text field each time the dialog gains focus, so the user can type
        // right away.
        panel.focusTextField();
    }

    @Override
    protected void saveData() {
        text = panel.getText();
        setVisible(false);
    }

    private static class TextModifyPanel extends BorderedPanel {

        private final PopupTextField textField;

        TextModifyPanel(final MainWindow mainWindow) {
            textField = new PopupTextField(mainWindow, 60);
            add(textField, BorderLayout.NORTH);
        }

        public void focusTextField() {
            textField.requestFocusInWindow();
        }

        public String getText() {
            return textField.getTrimmedText();
        }

        public void setText(final String text) {
            textField.setText(text);
        }

    }

}
