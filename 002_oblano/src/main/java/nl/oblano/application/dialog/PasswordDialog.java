/*
 * Asks for a password in a single JPasswordField and hands it back as a char array. Each show
 * clears both the field and the stored result; saveData keeps the dialog open while the field is
 * empty and hides it once something was entered. getEnteredPassword thus returns null unless a
 * non-empty password was confirmed since the last show.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.messages.Literals;

/**
 * Dialog to ask the user to enter a password.
 */
public class PasswordDialog extends ButtonDialog {

    private final PasswordPanel passwordPanel;
    /**
     * Kept as char[] as delivered by JPasswordField.getPassword, which returns a new array on each
     * call.
     */
    private char[] password;


    /**
     * Creates new password dialog.
     * @param owner the owner window
     */
    public PasswordDialog(final Window owner) {

        super(owner);

        setDialogTitle(Literals.literal("Title|Password"));

        passwordPanel = new PasswordPanel();

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(passwordPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();

        setResizable(false);

    }


    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            password = null;
            // Clearing on show keeps an earlier entry from reappearing when the dialog is reused.
            passwordPanel.clearPassword();
        }
        super.setVisible(visible);
    }


    /**
     * Returns the stored array itself, so changes the caller makes to it show up in later calls.
     */
    public char[] getEnteredPassword() {
        return password;
    }


    @Override
    protected void onFocusGained() {
        passwordPanel.focusPassword();
    }


    @Override
    protected void saveData() {
        password = passwordPanel.getPassword();
        // Empty input resets the result to null and leaves the dialog open; any entered character
        // lets it close.
        if(password.length == 0) {
            password = null;
        } else {
            setVisible(false);
        }
    }


    /**
     * Panel to ask and show the password.
     */
    private static class PasswordPanel extends BorderedPanel {

        private final JPasswordField passwordField;

        PasswordPanel() {

            passwordField = new JPasswordField(30);

            setLayout(new MigLayout("insets 10 0 0 0, gapx 10!", "[pref][pref]"));
            add(new ValueLabel(Literals.literal("Field|Password")));
            add(passwordField);

        }


        /**
         * Request the focus for the text field.
         */
        public void focusPassword() {
            passwordField.requestFocusInWindow();
        }


        /**
         * Clears the password field.
         */
        public void clearPassword() {
            // Passing null to setText empties the field.
            passwordField.setText(null);
        }


        public char[] getPassword() {
            return passwordField.getPassword();
        }

    }

}
