/*
 * Settings page for language, fonts and the maximum number of log records, laid out as a
 * two-column label/field grid. `load` fills the controls from the application settings, from the
 * font panel and from the viewer. `validateInput` and `save` both run the same range check on the
 * record limit. In a non-root window the limit field is read-only and shows the live log buffer's
 * capacity instead of the stored setting, and `save` leaves the limit untouched.
 */
package nl.oblano.logviewer.settings;

import java.util.Locale;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.swing.components.ConverterRenderer;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.LocaleNameFormatter;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.settings.FontsPanel;
import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;
import nl.oblano.util.InvalidInputException;
import nl.oblano.util.Locales;

/**
 * This panel shows the settings for the behavior.
 */

public final class BehaviorPanel extends SettingsPanel {

    private final JComboBox<Locale> languageBox;
    private final FontsPanel fileSettings;
    private final IntegerField maxRecordsField;

    private final MainWindow viewer;

    public BehaviorPanel(final MainWindow viewer) {
        super();
        this.viewer = viewer;
        this.languageBox = new JComboBox<>(Locales.getSupported());
        this.languageBox.setRenderer(new ConverterRenderer<>(new LocaleNameFormatter()));
        this.fileSettings = new FontsPanel();
        this.maxRecordsField = new IntegerField(10);
        // Editing is allowed only in the root window, which matches `save`: only there is the
        // typed value written back.
        this.maxRecordsField.setEditable(viewer.isRootWindow());
        // Column one takes its preferred width for labels and column two grows for fields; with
        // wrap 2, each label/field pair fills one row.
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
        add(new ValueLabel(Literals.literal("Field|Language")));
        add(languageBox, "growx");
        add(fileSettings.getStandardLabel());
        add(fileSettings.getStandardFontField(), "growx");
        add(this.fileSettings.getDataLabel());
        add(this.fileSettings.getDataFontField(), "growx");
        add(new ValueLabel(Literals.literal("Field|MaximumLogRecords")), "gaptop 30");
        add(this.maxRecordsField, "wrap");
    }

    @Override
    public Translatable getTitle() {
        return Literals.literal("Header|Behavior");
    }

    @Override
    public void load() {
        setSelectedLocale(AppSettings.getInstance().getLocale());
        this.fileSettings.load();
        // The root window shows the persisted setting; other windows show the size their own log
        // buffer actually has.
        if (this.viewer.isRootWindow()) {
            setMaxRecords(this.viewer.getSettings().getMaxLogRecords());
        }
        else {
            setMaxRecords(this.viewer.getLogBuffer().getMaxSize());
        }
    }

    @Override
    public void validateInput() throws InvalidInputException {
        // Validation reuses the getter only for its exception and throws away the value, so the
        // rule lives in one place.
        getMaxRecords();
    }

    @Override
    public void save() throws InvalidInputException {
        AppSettings.getInstance().setLocale(getSelectedLocale());
        this.fileSettings.save();
        // The locale and fonts are saved for every window, but the record limit is stored only
        // from the root window.
        if (this.viewer.isRootWindow()) {
            this.viewer.getSettings().setMaxLogRecords(getMaxRecords());
        }
    }

    private Locale getSelectedLocale() {
        return (Locale)this.languageBox.getSelectedItem();
    }

    private void setSelectedLocale(final Locale locale) {
        this.languageBox.setSelectedItem(locale);
    }

    public int getMaxRecords() throws InvalidInputException {
        final int value = this.maxRecordsField.getValue();
        // The lower bound is inclusive: 99 throws, 100 is returned. The message gets the field
        // title and the limit 100 as parameters.
        if(value < 100) {
            throw new InvalidInputException(
                    new MessageKey(
                            "Msg|FieldLargerEqualThan",
                            Literals.literal("Field|MaximumLogRecords"),
                            100));
        }
        return value;
    }

    public void setMaxRecords(final int value) {
        this.maxRecordsField.setValue(value);
    }

}
