/*
 * Preferences page for general behaviour. It has check boxes keyed by setting name, combo boxes
 * for display language, screen layout, date style, focus handling, parent selection style,
 * file-convention language and monitor interval, and a fonts panel. load reads language and
 * select-on-focus from the AppSettings singleton and the rest from the application settings. save
 * writes each value back to the store it came from. The panel registers with the application
 * settings at construction, and a MonitorDocument change made elsewhere reloads just that check
 * box.
 */
package nl.oblano.atm.view.preferences;

import java.util.EventObject;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.swing.components.BoldTitledPanel;
import nl.oblano.application.swing.components.ConverterRenderer;
import nl.oblano.application.swing.components.LocaleNameFormatter;
import nl.oblano.application.widgets.SettingCheckBox;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.settings.FontsPanel;
import nl.oblano.application.widgets.EnumComboBoxRenderer;
import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.AncestorTreeManagerSettings;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.general.FocusType;
import nl.oblano.atm.data.general.ScreenLayout;
import nl.oblano.atm.data.general.SelectionStyle;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;
import nl.oblano.util.Locales;

/**
 * This class implements the panel for the behavior preferences.
 */
public final class PreferencesPanel extends SettingsPanel implements EventListener {

    /**
     * Monitor interval choices in minutes. The combo box starts on the first entry, 10, and a
     * stored value outside this list cannot be selected.
     */
    private static final Integer[] intervalOptions = {10, 20, 30, 40, 50, 60};

    /**
     * Each entry is both the setting name given to its SettingCheckBox and the map key that the
     * constructor and handleEvent use to fetch the box. A key used below but missing here makes
     * get return null.
     */
    private static final String[] preferenceKeys = {
            "Autocomplete",
            "Show.EditMessage",
            "Show.DisconnectedMaterial",
            "UseRootDirectory",
            "LoadLastFile",
            "MonitorDocument"
    };

    /**
     * A TreeMap, so load and save visit the boxes in alphabetical key order rather than in array
     * order.
     */
    private final Map<String, SettingCheckBox> checkBoxes;

    private final JComboBox<Locale> languageBox;
    private final JComboBox<ScreenLayout> screenLayoutBox;
    private final JComboBox<DateStyle> dateStyleBox;
    private final JComboBox<FocusType> focusBox;
    private final JComboBox<SelectionStyle> selectionBox;
    private final FontsPanel fontsPanel;

    private final JComboBox<Locale> fileLanguageBox;

    private final JComboBox<Integer> intervalBox;

    private final MainWindow application;
    private final AncestorTreeManagerSettings settings;


    /**
     * Creates a preferences panel.
     *
     * @param application the application
     */
    public PreferencesPanel(final MainWindow application) {
        this.application = application;
        this.settings = application.getSettings();
        // check boxes
        checkBoxes = new TreeMap<>();
        for(final String key : preferenceKeys) {
            // Each check box is bound to its setting when created and later loads and saves that
            // setting itself.
            checkBoxes.put(key, new SettingCheckBox(settings, key));
        }
        // comboboxes
        languageBox = new JComboBox<>(Locales.getSupported());
        // The renderer shows each locale through LocaleNameFormatter; the file-convention box is
        // set up the same way.
        languageBox.setRenderer(new ConverterRenderer<>(new LocaleNameFormatter()));
        // combo box for screen layout
        screenLayoutBox = new JComboBox<>(ScreenLayout.class.getEnumConstants());
        // Each of the four enum boxes lists every constant of its enum in declaration order and
        // uses EnumComboBoxRenderer for display.
        screenLayoutBox.setRenderer(new EnumComboBoxRenderer());
        // combo box for date style
        dateStyleBox = new JComboBox<>(DateStyle.class.getEnumConstants());
        dateStyleBox.setRenderer(new EnumComboBoxRenderer());
        // combo box for focus handling
        focusBox = new JComboBox<>(FocusType.class.getEnumConstants());
        focusBox.setRenderer(new EnumComboBoxRenderer());
        // combo box for selection style
        selectionBox = new JComboBox<>(SelectionStyle.class.getEnumConstants());
        selectionBox.setRenderer(new EnumComboBoxRenderer());
        // date order panel
        fontsPanel = new FontsPanel();
        // screen panel
        final BoldTitledPanel screenPanel = new BoldTitledPanel(Literals.literal("Header|Screen"));
        // wrap 2 pairs a label with its field on each row; the check boxes below use spanx to take
        // a whole row.
        screenPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
        screenPanel.add(new ValueLabel(Literals.literal("Field|Language")));
        screenPanel.add(languageBox, "growx");
        screenPanel.add(fontsPanel.getStandardLabel());
        screenPanel.add(fontsPanel.getStandardFontField(), "growx");
        screenPanel.add(fontsPanel.getDataLabel());
        screenPanel.add(fontsPanel.getDataFontField(), "growx");
        // gaptop 30 separates the layout choices from the language and font rows.
        screenPanel.add(new ValueLabel(Literals.literal("Field|ScreenLayout")), "gaptop 30");
        screenPanel.add(screenLayoutBox, "growx");
        screenPanel.add(new ValueLabel(Literals.literal("Field|OrderOfDateParts")));
        screenPanel.add(dateStyleBox, "growx");
        screenPanel.add(new ValueLabel(Literals.literal("Field|FocusHandling")));
        screenPanel.add(focusBox, "growx");
        screenPanel.add(new ValueLabel(Literals.literal("Field|ParentSelection")));
        screenPanel.add(selectionBox, "growx");
        // Looked up by the literal keys listed in preferenceKeys.
        screenPanel.add(checkBoxes.get("Autocomplete").getCheckBox(), "gaptop 30, spanx, wrap");
        screenPanel.add(checkBoxes.get("Show.EditMessage").getCheckBox(), "spanx, wrap");
        screenPanel.add(checkBoxes.get("Show.DisconnectedMaterial").getCheckBox(), "spanx");

        // combo box for file language
        fileLanguageBox = new JComboBox<>(Locales.getSupported());
        fileLanguageBox.setRenderer(new ConverterRenderer<>(new LocaleNameFormatter()));
        // file conventions panel
        final BoldTitledPanel fileConventionsPanel = new BoldTitledPanel(Literals.literal("Header|FileConventions"));
        fileConventionsPanel.setLayout(new MigLayout("insets 0, gapx 10, gapy 2!, wrap 2", "[pref][grow]"));
        fileConventionsPanel.add(new ValueLabel(Literals.literal("Field|Language")));
        fileConventionsPanel.add(fileLanguageBox, "growx");
        // combo box for interval
        intervalBox = new JComboBox<>(intervalOptions);
        // miscellaneous panel
        final BoldTitledPanel miscPanel = new BoldTitledPanel(Literals.literal("Header|Miscellaneous"));
        // wrap 1 gives one component per row. The interval label, the box and the minutes text
        // share one row through split 3.
        miscPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 1"));
        miscPanel.add(checkBoxes.get("UseRootDirectory").getCheckBox());
        miscPanel.add(checkBoxes.get("LoadLastFile").getCheckBox());
        miscPanel.add(new JSeparator(), "growx, pushx, gaptop 10, gapbottom 10");
        miscPanel.add(checkBoxes.get("MonitorDocument").getCheckBox());
        miscPanel.add(new ValueLabel(Literals.literal("Field|Interval")), "split 3, gapafter 10");
        miscPanel.add(intervalBox, "gapafter 5");
        miscPanel.add(new ValueLabel(Literals.literal("Text|Minutes")));
        // main panel
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 5!, flowy", "[grow]"));
        // With flowy, the screen panel fills the first column and its wrap starts a second column,
        // where the file-conventions and miscellaneous panels are stacked.
        add(screenPanel, "spany, grow, wrap");
        add(fileConventionsPanel, "grow");
        add(miscPanel, "grow");
        // From here on, the panel receives settings events through handleEvent.
        application.getSettings().register(this);
    }

    @Override
    public Translatable getTitle() {
        return Literals.literal("Header|Behavior");
    }

    @Override
    public void load() {
        // Language and focus handling are read from AppSettings, and the other values from
        // application settings. save writes them back to the same places.
        for(final String key : checkBoxes.keySet()) {
            checkBoxes.get(key).load();
        }
        // A locale not among Locales.getSupported() is not selectable, so the previous selection
        // stays.
        setLanguage(AppSettings.getInstance().getLocale());
        fontsPanel.load();
        setSelectionStyle(application.getSettings().getSelectionStyle());
        setScreenLayout(application.getSettings().getScreenLayout());
        // A stored true selects SELECT, and false selects DEFAULT.
        setSelectFocus(AppSettings.getInstance().isSelectAllOnFocus());
        setDateStyle(application.getSettings().getDateStyle());
        setFileLanguage(application.getSettings().getFileConventionLanguage());
        setInterval(application.getSettings().getMonitorInterval());
    }

    @Override
    public void validateInput() {
        // nothing to validate
    }

    @Override
    public void save() {
        for(final String key : checkBoxes.keySet()) {
            // Check boxes save in the same alphabetical key order in which load reads them.
            checkBoxes.get(key).save();
        }
        AppSettings.getInstance().setLocale(getLanguage());
        fontsPanel.save();
        application.getSettings().setScreenLayout(getScreenLayout());
        application.getSettings().setDateStyle(getDateStyle());
        AppSettings.getInstance().setSelectAllOnFocus(isSelectFocus());
        application.getSettings().setSelectionStyle(getSelectionStyle());
        application.getSettings().setFileConventionLanguage(getFileLanguage());
        application.getSettings().setMonitorInterval(getInterval());
    }

    @Override
    public void handleEvent(final EventObject eventObject) {
        // Only the MonitorDocument property is reloaded when it changes; other settings changed
        // elsewhere appear here only on the next load.
        if(eventObject instanceof final ApplicationSettings.PropertyEvent preferenceEvent &&
                preferenceEvent.getPropertyName().equals("MonitorDocument")) {
            checkBoxes.get("MonitorDocument").load();
        }
    }

    private Locale getLanguage() {
        return (Locale)languageBox.getSelectedItem();
    }

    private void setLanguage(final Locale language) {
        languageBox.setSelectedItem(language);
    }

    private ScreenLayout getScreenLayout() {
        return (ScreenLayout)screenLayoutBox.getSelectedItem();
    }

    private void setScreenLayout(final ScreenLayout layout) {
        screenLayoutBox.setSelectedItem(layout);
    }

    private DateStyle getDateStyle() {
        return (DateStyle)dateStyleBox.getSelectedItem();
    }

    private void setDateStyle(final DateStyle dateStyle) {
        dateStyleBox.setSelectedItem(dateStyle);
    }

    private boolean isSelectFocus() {
        // Any selection other than SELECT counts as false, so save stores true only when SELECT is
        // chosen.
        return focusBox.getSelectedItem() == FocusType.SELECT;
    }

    private void setSelectFocus(final boolean selected) {
        if(selected) {
            focusBox.setSelectedItem(FocusType.SELECT);
        } else {
            focusBox.setSelectedItem(FocusType.DEFAULT);
        }
    }

    private SelectionStyle getSelectionStyle() {
        return (SelectionStyle)selectionBox.getSelectedItem();
    }

    private void setSelectionStyle(final SelectionStyle selectionStyle) {
        selectionBox.setSelectedItem(selectionStyle);
    }

    private Locale getFileLanguage() {
        return (Locale)fileLanguageBox.getSelectedItem();
    }

    private void setFileLanguage(final Locale language) {
        fileLanguageBox.setSelectedItem(language);
    }

    /**
     * Provides the monitor interval.
     *
     * @return the interval in minutes
     */
    public int getInterval() {
        // The box is not editable and starts on an entry, so the selection is one of
        // intervalOptions and unboxes to its minute count.
        return (Integer)intervalBox.getSelectedItem();
    }

    /**
     * Sets the monitor interval.
     *
     * @param interval the interval in minutes
     */
    public void setInterval(final int interval) {
        // The int is boxed to an Integer and matched by equals. The non-editable box ignores a
        // value that is not in intervalOptions, such as 45, and keeps its previous choice.
        intervalBox.setSelectedItem(interval);
    }

}
