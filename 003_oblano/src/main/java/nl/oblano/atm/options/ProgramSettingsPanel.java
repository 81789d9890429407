/*
 * Shows the program-wide preferences in four titled groups (screen, deceased condition, file
 * conventions, miscellaneous) and moves them between the controls and their stores. load reads the
 * language and focus choice from the Settings singleton, font choices through the embedded font
 * panel, and everything else from the application's options; apply writes the same values back to
 * the same places, and reset does nothing. The panel also registers itself as a listener on the
 * options in its constructor, so a later change to the document-monitoring flag can untick its
 * checkbox while the panel is shown. Most private getters and setters just translate between one
 * control and one stored value.
 */
package nl.oblano.atm.options;

import java.util.EventObject;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.event.ColorListener;
import nl.oblano.application.gui.components.CheckBox;
import nl.oblano.application.gui.components.FontStyleRenderer;
import nl.oblano.application.gui.components.Label;
import nl.oblano.application.gui.components.LocaleFormatter;
import nl.oblano.application.gui.components.TitledPanel;
import nl.oblano.application.gui.components.ValueRenderer;
import nl.oblano.application.settings.FontSettingsPanel;
import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.application.data.ColorCollection;
import nl.oblano.application.data.Settings;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DeceasedCondition;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.general.FocusType;
import nl.oblano.atm.data.general.ScreenLayout;
import nl.oblano.atm.data.general.SelectionStyle;
import nl.oblano.util.Locales;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * Panel with program settings.
 */

public final class ProgramSettingsPanel extends SettingsPanel implements ColorListener {

    /**
     * Choices for the document monitoring interval, shown next to a minutes label; boxed Integers
     * so the combo box and setInterval compare them by value.
     */
    private static final Integer[] INTERVALS = new Integer[] {10, 20, 30, 40, 50, 60};

    private final JComboBox<Locale> languageBox;
    private final JComboBox<ScreenLayout> screenLayoutBox;
    private final JComboBox<DateStyle> dateStyleBox;
    private final JComboBox<FocusType> focusTypeBox;
    private final JComboBox<SelectionStyle> selectionStyleBox;
    private final CheckBox autocompleteBox;
    private final CheckBox showEditBox;
    private final CheckBox showDisconnectedBox;
    private final FontSettingsPanel dateFormatPanel;
    private final JSpinner yearsSinceBirthSpinner;
    private final JSpinner generationsSpinner;
    private final JComboBox<Locale> fileLanguageBox;
    private final CheckBox includePatronymicBox;
    private final CheckBox useRootDirectoryBox;
    private final CheckBox loadLastFileBox;
    private final CheckBox monitorDocumentBox;
    private final JComboBox<Integer> intervalBox;

    private final MainWindow application;

    public ProgramSettingsPanel(final MainWindow application) {
        this.application = application;
        // Screen settings
        this.languageBox = new JComboBox<>(Locales.getLocales());
        // Both language boxes are filled with the same Locales.getLocales() list and rendered as
        // text through LocaleFormatter.
        this.languageBox.setRenderer(new ValueRenderer<>(new LocaleFormatter()));
        this.screenLayoutBox = new JComboBox<>(ScreenLayout.class.getEnumConstants());
        this.screenLayoutBox.setRenderer(new FontStyleRenderer());
        this.dateStyleBox = new JComboBox<>(DateStyle.class.getEnumConstants());
        this.dateStyleBox.setRenderer(new FontStyleRenderer());
        this.focusTypeBox = new JComboBox<>(FocusType.class.getEnumConstants());
        this.focusTypeBox.setRenderer(new FontStyleRenderer());
        this.selectionStyleBox = new JComboBox<>(SelectionStyle.class.getEnumConstants());
        this.selectionStyleBox.setRenderer(new FontStyleRenderer());
        this.autocompleteBox = new CheckBox(TextKeys.keyOf("Field|Autocomplete"));
        this.showEditBox = new CheckBox(TextKeys.keyOf("Field|ShowEdit"));
        this.showDisconnectedBox = new CheckBox(TextKeys.keyOf("Field|ShowDisconnectedMaterial"));
        this.dateFormatPanel = new FontSettingsPanel();
        final TitledPanel screenPanel = new TitledPanel(TextKeys.keyOf("Header|Screen"));
        // wrap 2 pairs each label with its control; the checkboxes below use spanx so they take a
        // whole row.
        screenPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[label][grow]"));
        screenPanel.add(new Label(TextKeys.keyOf("Field|Language")));
        screenPanel.add(languageBox, "growx");
        screenPanel.add(dateFormatPanel.getStandardFontLabel());
        screenPanel.add(dateFormatPanel.getStandardFontButton(), "growx");
        screenPanel.add(dateFormatPanel.getDataFontLabel());
        screenPanel.add(dateFormatPanel.getDataFontButton(), "growx");
        screenPanel.add(new Label(TextKeys.keyOf("Field|ScreenLayout")), "gaptop 30");
        screenPanel.add(screenLayoutBox, "growx");
        screenPanel.add(new Label(TextKeys.keyOf("Field|OrderOfDateParts")));
        screenPanel.add(dateStyleBox, "growx");
        screenPanel.add(new Label(TextKeys.keyOf("Field|FocusHandling")));
        screenPanel.add(focusTypeBox, "growx");
        screenPanel.add(new Label(TextKeys.keyOf("Field|ParentSelection")));
        screenPanel.add(selectionStyleBox, "growx");
        screenPanel.add(autocompleteBox, "gaptop 30, spanx, wrap");
        screenPanel.add(showEditBox, "spanx, wrap");
        screenPanel.add(showDisconnectedBox, "spanx");
        // Deceased condition
        this.yearsSinceBirthSpinner = new JSpinner();
        // Starts at 110 within 100..125 in steps of 5; with the text field made read-only the
        // value can only move by the arrows, e.g. 110 up to 115, 120, 125.
        this.yearsSinceBirthSpinner.setModel(new SpinnerNumberModel(110, 100, 125, 5));
        ((JSpinner.NumberEditor) this.yearsSinceBirthSpinner.getEditor()).getTextField().setEditable(false);
        this.generationsSpinner = new JSpinner();
        // Generations run from 4 to 6 in steps of 1, starting at the minimum of 4; the text field
        // is made read-only in the same way.
        this.generationsSpinner.setModel(new SpinnerNumberModel(4, 4, 6, 1));
        ((JSpinner.NumberEditor) this.generationsSpinner.getEditor()).getTextField().setEditable(false);
        final TitledPanel deceasedPanel = new TitledPanel(TextKeys.keyOf("Header|ConsiderDeceased"));
        // No column constraints are given, so each row puts the spinner first and its explaining
        // label to its right.
        deceasedPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2"));
        deceasedPanel.add(yearsSinceBirthSpinner);
        deceasedPanel.add(new Label(TextKeys.keyOf("Field|DeceasedCondition|YearsSinceBirth")));
        deceasedPanel.add(generationsSpinner, "growx");
        deceasedPanel.add(new Label(TextKeys.keyOf("Field|DeceasedCondition|DescendantGenerations")));
        // File conventions
        this.fileLanguageBox = new JComboBox<>(Locales.getLocales());
        this.fileLanguageBox.setRenderer(new ValueRenderer<>(new LocaleFormatter()));
        this.includePatronymicBox = new CheckBox(TextKeys.keyOf("Field|IncludePatronymic"));
        final TitledPanel fileConventionsPanel = new TitledPanel(TextKeys.keyOf("Header|FileConventions"));
        fileConventionsPanel.setLayout(new MigLayout("insets 0, gapx 10, gapy 2!, wrap 2", "[label][grow]"));
        fileConventionsPanel.add(new Label(TextKeys.keyOf("Field|Language")));
        fileConventionsPanel.add(fileLanguageBox, "growx");
        fileConventionsPanel.add(includePatronymicBox, "spanx");
        // Miscellaneous
        this.useRootDirectoryBox = new CheckBox(TextKeys.keyOf("Field|UseRootDirectory"));
        this.loadLastFileBox = new CheckBox(TextKeys.keyOf("Field|LoadLastFile"));
        this.monitorDocumentBox = new CheckBox(TextKeys.keyOf("Field|MonitorDocument"));
        this.intervalBox = new JComboBox<>(INTERVALS);
        final TitledPanel miscPanel = new TitledPanel(TextKeys.keyOf("Header|Miscellaneous"));
        // One column: each control gets its own row, except the interval label, box and minutes
        // label, which split 3 keeps on a single row.
        miscPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 1"));
        miscPanel.add(useRootDirectoryBox);
        miscPanel.add(loadLastFileBox);
        miscPanel.add(new JSeparator(), "growx, pushx, gaptop 10, gapbottom 10");
        miscPanel.add(monitorDocumentBox);
        miscPanel.add(new Label(TextKeys.keyOf("Field|Interval")), "split 3, gapafter 10");
        miscPanel.add(intervalBox, "gapafter 5");
        miscPanel.add(new Label(TextKeys.keyOf("Text|Minutes")));
        // Main
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 5!, flowy", "[grow]"));
        add(screenPanel, "spany, grow, wrap");
        add(deceasedPanel, "grow");
        add(fileConventionsPanel, "grow");
        add(miscPanel, "grow");
        // Initializing
        application.getOptions().addListener(this);
    }

    @Override
    public TextItem getTitle() {
        return TextKeys.keyOf("Header|Behavior");
    }

    @Override
    public void load() {
        // Language and focus handling come from Settings.getInstance(), not from
        // application.getOptions(); apply writes them back to the same store.
        setLanguage(Settings.getInstance().getLanguage());
        setSelectionStyle(application.getOptions().getSelectionStyle());
        setScreenLayout(application.getOptions().getScreenLayout());
        setSelectFocus(Settings.getInstance().isSelectFocus());
        setDateStyle(application.getOptions().getDateStyle());
        // The flag key strings here must match those used in apply character for character, or a
        // setting would be read from one key and saved under another.
        setAutocomplete(application.getOptions().getFlag("Autocomplete"));
        setShowEdit(application.getOptions().getFlag("Show.EditMessage"));
        setShowDisconnected(application.getOptions().getFlag("Show.DisconnectedMaterial"));
        dateFormatPanel.loadFonts();
        setDeceasedCondition(application.getOptions().getDeceasedCondition());
        setFileLanguage(application.getOptions().getFileLanguage());
        setIncludePatronymic(application.getOptions().getFlag("FileConvention.IncludePatronimic"));
        setUseRootDirectory(application.getOptions().getFlag("UseRootDirectory"));
        setLoadLastFile(application.getOptions().getFlag("LoadLastFile"));
        setMonitorDocument(application.getOptions().getFlag("MonitorDocument"));
        // An interval not in INTERVALS leaves the box's selection unchanged, because
        // setSelectedItem on a non-editable JComboBox ignores items missing from its list.
        setInterval(application.getOptions().getInterval());
    }

    /**
     * The settings here need no check before apply, so reset is left empty.
     */
    @Override
    public void reset() {

    }

    @Override
    public void apply() {
        Settings.getInstance().setLanguage(getLanguage());
        application.getOptions().setScreenLayout(getScreenLayout());
        application.getOptions().setDateStyle(getDateStyle());
        Settings.getInstance().setSelectFocus(isSelectFocus());
        application.getOptions().setSelectionStyle(getSelectionStyle());
        application.getOptions().setFlag("Autocomplete", isAutocomplete());
        application.getOptions().setFlag("Show.EditMessage", isShowEdit());
        application.getOptions().setFlag("Show.DisconnectedMaterial", isShowDisconnected());
        dateFormatPanel.saveFonts();
        application.getOptions().setDeceasedCondition(getDeceasedCondition());
        application.getOptions().setFileLanguage(getFileLanguage());
        application.getOptions().setFlag("FileConvention.IncludePatronimic", isIncludePatronymic());
        application.getOptions().setFlag("UseRootDirectory", isUseRootDirectory());
        application.getOptions().setFlag("LoadLastFile", isLoadLastFile());
        application.getOptions().setFlag("MonitorDocument", isMonitorDocument());
        application.getOptions().setInterval(getInterval());
    }

    @Override
    public void handleEvent(final EventObject eventObject) {
        // Only the MonitorDocument key is handled, and only in one direction: when the option has
        // been switched off the checkbox is cleared, but switching it on does not tick the box.
        if (eventObject instanceof ColorCollection.ColorChangedEvent) {
            final ColorCollection.ColorChangedEvent customEvent = (ColorCollection.ColorChangedEvent) eventObject;
            if (customEvent.getKey().equals("MonitorDocument") &&
                    !application.getOptions().getFlag("MonitorDocument")) {
                setMonitorDocument(false);
            }
        }
    }

    private Locale getLanguage() {
        return (Locale) languageBox.getSelectedItem();
    }


    private void setLanguage(final Locale locale) {
        languageBox.setSelectedItem(locale);
    }

    private ScreenLayout getScreenLayout() {
        return (ScreenLayout) screenLayoutBox.getSelectedItem();
    }

    private void setScreenLayout(final ScreenLayout screenLayout) {
        screenLayoutBox.setSelectedItem(screenLayout);
    }

    private DateStyle getDateStyle() {
        return (DateStyle) dateStyleBox.getSelectedItem();
    }

    private void setDateStyle(final DateStyle dateStyle) {
        dateStyleBox.setSelectedItem(dateStyle);
    }

    /**
     * The stored setting is a boolean, so only FocusType.SELECT reads as true; any other choice is
     * saved as false and shown as DEFAULT on the next load.
     */
    private boolean isSelectFocus() {
        // Enum constants are singletons, so == is a valid comparison here.
        return focusTypeBox.getSelectedItem() == FocusType.SELECT;
    }

    private void setSelectFocus(final boolean selectFocus) {
        if (selectFocus) {
            focusTypeBox.setSelectedItem(FocusType.SELECT);
        } else {
            focusTypeBox.setSelectedItem(FocusType.DEFAULT);
        }
    }

    private SelectionStyle getSelectionStyle() {
        return (SelectionStyle) selectionStyleBox.getSelectedItem();
    }

    private void setSelectionStyle(final SelectionStyle selectionStyle) {
        selectionStyleBox.setSelectedItem(selectionStyle);
    }

    private boolean isAutocomplete() {
        return autocompleteBox.isSelected();
    }

    private void setAutocomplete(final boolean autocomplete) {
        autocompleteBox.setSelected(autocomplete);
    }

    private boolean isShowEdit() {
        return showEditBox.isSelected();
    }

    private void setShowEdit(final boolean showEdit) {
        showEditBox.setSelected(showEdit);
    }

    private boolean isShowDisconnected() {
        return showDisconnectedBox.isSelected();
    }

    private void setShowDisconnected(final boolean showDisconnected) {
        showDisconnectedBox.setSelected(showDisconnected);
    }

    /**
     * The spinners were given int bounds, so SpinnerNumberModel holds Integer values and these
     * casts match.
     */
    private DeceasedCondition getDeceasedCondition() {
        return new DeceasedCondition(
                (Integer) yearsSinceBirthSpinner.getValue(),
                (Integer) generationsSpinner.getValue()
        );
    }

    private void setDeceasedCondition(final DeceasedCondition deceasedCondition) {
        // The stored condition's two numbers go straight into the spinner models, one value per
        // spinner.
        yearsSinceBirthSpinner.setValue(deceasedCondition.getYearsSinceBirth());
        generationsSpinner.setValue(deceasedCondition.getGenerations());
    }

    private Locale getFileLanguage() {
        return (Locale) fileLanguageBox.getSelectedItem();
    }


    private void setFileLanguage(final Locale locale) {
        fileLanguageBox.setSelectedItem(locale);
    }

    private boolean isIncludePatronymic() {
        return includePatronymicBox.isSelected();
    }

    private void setIncludePatronymic(final boolean includePatronymic) {
        includePatronymicBox.setSelected(includePatronymic);
    }

    private boolean isUseRootDirectory() {
        return useRootDirectoryBox.isSelected();
    }

    private void setUseRootDirectory(final boolean useRootDirectory) {
        useRootDirectoryBox.setSelected(useRootDirectory);
    }

    private boolean isLoadLastFile() {
        return loadLastFileBox.isSelected();
    }

    private void setLoadLastFile(final boolean loadLastFile) {
        loadLastFileBox.setSelected(loadLastFile);
    }

    private boolean isMonitorDocument() {
        return monitorDocumentBox.isSelected();
    }

    private void setMonitorDocument(final boolean monitorDocument) {
        monitorDocumentBox.setSelected(monitorDocument);
    }

    /**
     * The selected item is unboxed from Integer to int.
     */
    public int getInterval() {
        return (Integer) intervalBox.getSelectedItem();
    }

    /**
     * The int is autoboxed, so it matches an equal Integer in INTERVALS by value.
     */
    public void setInterval(final int interval) {
        intervalBox.setSelectedItem(interval);
    }

}
