/*
 * Lets the user pick the application's language from radio buttons, one for each locale that
 * Locales.getLocales returns. Each time the dialog is shown it preselects the locale stored in
 * Settings. OK writes the chosen locale back to Settings and closes the dialog, and it is the only
 * button offered.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.AbstractButton;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.Settings;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.ChooserPanelBase;
import nl.oblano.application.ui.component.RadioButton;
import nl.oblano.application.ui.component.RadioGroup;
import nl.oblano.text.TextKeys;
import nl.oblano.text.ValueText;
import nl.oblano.util.Locales;

/**
 * This class implements a dialog for selecting the language.
 */
public class LanguageDialog extends ButtonDialog {

    private final LanguagePanel languagePanel;

    /**
     * Constructor.
     *
     * @param window the parent window
     */
    public LanguageDialog(final ApplicationWindow window) {
        super(window);
        setTitleSource(TextKeys.get("Title|Language"));
        languagePanel = new LanguagePanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton());
        add(languagePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public void setVisible(final boolean b) {
        if (b) {
            // Preselecting on every show makes the buttons reflect the current setting rather than
            // a choice left over from an earlier visit.
            languagePanel.selectLocale(Settings.getInstance().getLocale());
        }
        super.setVisible(b);
    }

    @Override
    protected void accept() {
        Settings.getInstance().setLocale(languagePanel.getSelectedLocale());
        setVisible(false);
    }

    private static class LanguagePanel extends ChooserPanelBase {

        /**
         * Keeps the radio buttons mutually exclusive; selectLocale searches it and
         * getSelectedLocale reads it.
         */
        private final RadioGroup group = new RadioGroup();

        LanguagePanel() {
            setLayout(new MigLayout("insets 0, gapy 2!, flowy"));
            for (final Locale loc: Locales.getLocales()) {
                final RadioButton radioButton = new RadioButton(new LocaleItem(loc));
                add(radioButton);
                group.add(radioButton);
            }
        }

        public void selectLocale(final Locale locale) {
            for (AbstractButton button: group.getButtons()) {
                final RadioButton b = (RadioButton) button;
                // The first button whose locale equals the given one is selected; when none
                // matches, the selection is left unchanged.
                if (locale.equals(((LocaleItem) b.getItem()).getValue())) {
                    group.setSelected(b, true);
                    break;
                }
            }
        }

        public Locale getSelectedLocale() {
            return ((LocaleItem) ((RadioButton) group.getSelected()).getItem()).getValue();
        }

    }

    private static class LocaleItem extends ValueText<Locale> {

        LocaleItem(final Locale loc) {
            super(loc);
        }

        @Override
        public String toString() {
            // Each locale names itself in its own language, for example German is listed as
            // Deutsch, so users can find their language whatever the current setting is.
            return getValue().getDisplayName(getValue());
        }

    }

}
