/*
 * Asks for a password in a single masked field and returns it through getPassword. Showing the
 * dialog clears both the field and the stored value. OK with an empty field leaves the dialog
 * open; a non-empty entry is stored as a char array and closes it. getPassword is therefore null
 * unless a non-empty password was accepted.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;

import javax.swing.JPasswordField;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.ChooserPanelBase;
import nl.oblano.application.ui.component.Label;
import nl.oblano.text.KeyedMessage;

/**
 * This class implements a dialog for providing a password.
 */
public class PasswordDialog extends ButtonDialog {

    private final PasswordPanel panel;
    /**
     * Kept as a char array, the form JPasswordField hands out, and null whenever no accepted
     * password exists.
     */
    private char[] password;

    /**
     * Constructor.
     *
     * @param window the parent frame
     */
    public PasswordDialog(final ApplicationWindow window) {
        super(window);
        setTitleSource(new KeyedMessage("Title|Password"));
        setResizable(false);
        panel = new PasswordPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public void setVisible(final boolean b) {
        if (b) {
            password = null;
            // Clearing on show keeps a password typed in an earlier use from reappearing.
            panel.clear();
        }
        super.setVisible(b);
    }

    /**
     * Returns the password.<br>
     * Returns null when no password was specified.
     *
     * @return the password
     */
    public char[] getPassword() {
        return password;
    }

    @Override
    protected void onFirstFocus() {
        panel.focusInput();
    }

    @Override
    protected void accept() {
        password = panel.getPassword();
        // An empty entry is turned into null and the dialog stays open, so the caller never sees a
        // zero-length password.
        if (password.length == 0) {
            password = null;
        } else {
            setVisible(false);
        }
    }

    private static class PasswordPanel extends ChooserPanelBase {

        private final JPasswordField passwordField;

        PasswordPanel() {
            passwordField = new JPasswordField(30);
            setLayout(new MigLayout("insets 10 0 0 0, gapx 10!",
                    "[label][pref]"));
            add(new Label(new KeyedMessage("Field|Password")));
            add(passwordField);
        }

        public void focusInput() {
            passwordField.requestFocusInWindow();
        }

        public void clear() {
            passwordField.setText(null);
        }

        public char[] getPassword() {
            return passwordField.getPassword();
        }

    }

}
