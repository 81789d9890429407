/*
 * Toggles the application locale between Dutch and US English through the shared settings
 * instance, on Shift+F12.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.data.AppSettings;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.PlainText;
import nl.oblano.util.Locales;

public final class SwitchLanguageAction extends AppAction {

    private static final KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F12, KeyEvent.SHIFT_DOWN_MASK);

    /**
     * The window is used only to look up the user-set shortcut; no reference to it is kept.
     */
    public SwitchLanguageAction(MainWindow application) {
        setName(new PlainText("Switch language"));
        setActionCommand("SwitchLanguageAction");
        setAccelerators(shortcut, application.getSettings().getShortcut("SwitchLanguageAction"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any locale other than Dutch, not only US, switches to Dutch; a second press then
        // switches to US.
        if (AppSettings.getInstance().getLocale().equals(Locales.DUTCH)) {
            AppSettings.getInstance().setLocale(Locales.US);
        } else {
            AppSettings.getInstance().setLocale(Locales.DUTCH);
        }
    }

}
