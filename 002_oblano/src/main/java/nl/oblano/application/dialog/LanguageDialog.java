/*
 * Lets the user choose the application locale from one radio button per supported locale. Every
 * show preselects the button matching the locale in AppSettings, and saveData writes the selected
 * button's locale back to AppSettings and hides the dialog. Each button carries a LocaleItem,
 * which is how a button is mapped back to its Locale.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Locale;

import javax.swing.AbstractButton;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.application.swing.components.SelectableGroup;
import nl.oblano.messages.Literals;
import nl.oblano.messages.ValueHolder;
import nl.oblano.util.Locales;

/**
 * Dialog to set the language.
 *
 */
public class LanguageDialog extends ButtonDialog {

    private final LanguagePanel languagePanel;


    /**
     * Creates new language dialog.
     * @param owner the owner
     */
    public LanguageDialog(final Window owner) {

        super(owner);

        setDialogTitle(Literals.literal("Title|Language"));

        languagePanel = new LanguagePanel();

        // Only an OK button is placed, so this dialog offers no cancel button.
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton());

        add(languagePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();

        setResizable(false);

    }


    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Refreshed on every show so the selection reflects the stored setting, not an earlier
            // unsaved choice.
            languagePanel.selectLocale(AppSettings.getInstance().getLocale());
        }
        super.setVisible(visible);
    }


    @Override
    protected void saveData() {
        AppSettings.getInstance().setLocale(languagePanel.getSelectedLocale());
        setVisible(false);
    }


    /**
     * Panel to choose the language.
     */
    private static class LanguagePanel extends BorderedPanel {

        private final SelectableGroup buttonGroup;


        /**
         * Creates new language panel.
         */
        LanguagePanel() {

            buttonGroup = new SelectableGroup();

            setLayout(new MigLayout("insets 0, gapy 2!, flowy"));

            // Buttons appear in the order Locales.getSupported returns them; each wraps its locale
            // in a LocaleItem so it can be read back later.
            for(final Locale locale : Locales.getSupported()) {
                final LabelledRadioButton radioButton = new LabelledRadioButton(new LocaleItem(locale));
                add(radioButton);
                buttonGroup.add(radioButton);
            }

        }


        /**
         * Selects the item that equals the given locale.
         * @param locale the locale
         */
        public void selectLocale(final Locale locale) {
            // Every button in the group was added in the constructor as a LabelledRadioButton
            // holding a LocaleItem, which both casts rely on.
            for(final AbstractButton button: buttonGroup.getButtons()) {
                final LabelledRadioButton radioButton = (LabelledRadioButton)button;
                // Stops at the first match; when no supported locale matches, no button is
                // selected by this call.
                if(locale.equals(((LocaleItem)radioButton.getValue()).getValue())) {
                    buttonGroup.setButtonSelected(radioButton, true);
                    break;
                }
            }
        }


        public Locale getSelectedLocale() {
            return ((LocaleItem)((LabelledRadioButton)buttonGroup.getSelectedButton()).getValue()).getValue();
        }
    }


    private static class LocaleItem extends ValueHolder<Locale> {

        /**
         * Creates new locale item.
         * @param locale the locale
         */
        LocaleItem(final Locale locale) {
            super(locale);
        }


        @Override
        public String toString() {
            // The name is rendered in the locale itself, so German is listed as "Deutsch" and
            // French as "français" whatever the current interface language.
            return getValue().getDisplayName(getValue());
        }
    }
}
