/*
 * Settings page for the interface language and the standard and data fonts. load copies the locale
 * from the application settings and lets the fonts panel load its own values. save writes both
 * back the same way, and there is nothing to validate.
 */
package nl.oblano.fth.preferences;

import java.util.Locale;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.settings.FontsPanel;
import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.application.swing.components.ConverterRenderer;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.LocaleNameFormatter;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;
import nl.oblano.util.Locales;

/**
 * Preferences panel.
 */
public final class PreferencesPanel extends SettingsPanel {

    private final JComboBox<Locale> languageBox;
    private final FontsPanel options;


    /**
     * Constructor.
     */
    public PreferencesPanel() {

        languageBox = new JComboBox<>(Locales.getSupported());
        // Locales are displayed through a name formatter instead of their toString text.
        languageBox.setRenderer(new ConverterRenderer<>(new LocaleNameFormatter()));

        this.options = new FontsPanel();

        // Two columns, wrapping after each label and field pair, with the field column growing.
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));

        add(new ValueLabel(Literals.literal("Field|Language")));
        add(languageBox, "growx");

        add(this.options.getStandardLabel());
        add(this.options.getStandardFontField(), "growx");
        add(this.options.getDataLabel());
        add(this.options.getDataFontField(), "growx");

    }

    @Override
    public Translatable getTitle() {
        return Literals.literal("Header|Behavior");
    }

    @Override
    public void load() {
        setSelectedLocale(AppSettings.getInstance().getLocale());
        this.options.load();
    }

    @Override
    public void validateInput() {
        // nothing to validate
    }

    @Override
    public void save() {
        AppSettings.getInstance().setLocale(getSelectedLocale());
        this.options.save();
    }


    private Locale getSelectedLocale() {
        return ((Locale)languageBox.getSelectedItem());
    }

    /**
     * On this non-editable combo box, a locale missing from the supported list is ignored, leaving
     * the previous selection in place.
     */
    private void setSelectedLocale(final Locale locale) {
        languageBox.setSelectedItem(locale);
    }

}
