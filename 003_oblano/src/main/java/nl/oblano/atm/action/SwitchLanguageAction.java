/*
 * Toggles the settings locale between the default and the alternate locale, bound to Shift+F12 and
 * to any configured shortcut.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.data.Settings;
import nl.oblano.atm.MainWindow;
import nl.oblano.i18n.Locales;
import nl.oblano.text.RawText;

/**
 * Action for switching locale.
 */
public final class SwitchLanguageAction extends BaseAction {

	private static final KeyStroke LANGUAGE_KEY =
			KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.SHIFT_DOWN_MASK);

	public SwitchLanguageAction(final MainWindow app) {

		setName(new RawText("Switch language"));

		setActionCommand("SwitchLanguageAction");
		setAccelerators(LANGUAGE_KEY, app.getOptions().getShortcut("SwitchLanguageAction"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		// Any locale other than the default, including the alternate, switches back to the
		// default; only the default switches to the alternate.
		if (Settings.getInstance().getLocale().equals(Locales.getDefaultLocale())) {
			Settings.getInstance().setLocale(Locales.getAlternateLocale());
		} else {
			Settings.getInstance().setLocale(Locales.getDefaultLocale());
		}
	}

}
