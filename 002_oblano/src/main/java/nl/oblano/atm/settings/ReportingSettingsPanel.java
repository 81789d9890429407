/*
 * Builds a settings page of four headed sections (general, reports, person page, index pages)
 * whose checkboxes, enum combo boxes and item lists mirror the program settings taken from the
 * main window. load copies stored values into the controls and save writes them back, each first
 * walking the keyed checkbox map and then going through one small typed getter or setter per combo
 * box. The ancestor overview chart is held as a single ChartStyle value split over a checkbox and
 * a style box, where NONE unchecks the box and empties the style list. The item and fact lists are
 * written back as whole settings groups, and only when they were modified.
 */
package nl.oblano.atm.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ConverterRenderer;
import nl.oblano.application.widgets.EnumComboBoxRenderer;
import nl.oblano.application.widgets.HeaderPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.LocaleNameFormatter;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.application.widgets.SettingCheckBox;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.AncestorTreeManagerSettings;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DataOrder;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.reporting.ChartStyle;
import nl.oblano.atm.reporting.CircleStyle;
import nl.oblano.atm.reporting.IndexStyle;
import nl.oblano.atm.reporting.NumberStyle;
import nl.oblano.atm.reporting.TextBalloonPosition;
import nl.oblano.atm.reporting.TreeStyle;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * Panel for the reporting settings.
 */
public final class ReportingSettingsPanel extends SettingsPanel {

    // Chart styles available for the ancestor overview chart on the person page:
    private static final ChartStyle[] chartStyles = {ChartStyle.FOUR_GENERATIONS, ChartStyle.FIVE_GENERATIONS};

    // Report settings:
    private static final String[] reportSettingKeys = {
        "Report.General.Show.PrivatePeople",
        "Report.Index.Show.LastModificationDate",
        "Report.Tree.Show.SourcesWithMaterial",
        "Report.Tree.Show.Repeats",
        "Report.Tree.Show.GoogleMaps",
        "Report.PersonPage.Show.GoogleMaps",
        "Report.PersonPage.Show.Address.GoogleMaps"};

    /**
     * Checkboxes keyed by the entries of reportSettingKeys, each bound to the settings and its
     * key; being a TreeMap, load and save visit them in sorted key order. The constructor fetches
     * entries by literal key, so any key used in a layout must also be in reportSettingKeys, or
     * get returns null and getCheckBox throws a NullPointerException.
     */
    private final Map<String, SettingCheckBox> settingBoxes;

    private final JComboBox<Locale> localeBox;
    private final JComboBox<DateFormat> dateFormatBox;
    private final JComboBox<DataOrder> dataOrderBox;
    private final JComboBox<TextBalloonPosition> balloonPositionBox;

    private final JComboBox<IndexStyle> indexStyleBox;
    private final JComboBox<CircleStyle> circleStyleBox;
    private final JComboBox<TreeStyle> treeStyleBox;
    private final JComboBox<NumberStyle> numberStyleBox;

    /**
     * Each list is bound to a settings group ("Report.Show.Items" and "Report.Show.Facts"); save
     * applies its selection and saves the group only when the list reports a modification.
     */
    private final ItemList itemsBox;
    private final ItemList factsBox;

    /**
     * Together with chartStyleBox this encodes one ChartStyle: unchecked means NONE, checked means
     * the style selected in the box.
     */
    private final ValueCheckBox ancestorOverviewBox;
    private final JComboBox<ChartStyle> chartStyleBox;

    // Program settings:
    private final AncestorTreeManagerSettings settings;

    /**
     * Creates the panel.
     *
     * @param mainWindow  the main window of the program
     */
    public ReportingSettingsPanel(final MainWindow mainWindow) {
        super();

        this.settingBoxes = new TreeMap<>();
        // Must be assigned before the loop below, because every SettingCheckBox is constructed
        // with these settings.
        this.settings = mainWindow.getSettings();

        // Fill checkbox map:
        for (final String key: reportSettingKeys) {
            this.settingBoxes.put(key, new SettingCheckBox(this.settings, key));
        }

        // General settings:
        this.localeBox = new JComboBox<>(AtmConstants.locales);
        // Items come from AtmConstants.locales and are shown as names through LocaleNameFormatter
        // rather than by Locale.toString.
        this.localeBox.setRenderer(new ConverterRenderer<>(new LocaleNameFormatter()));

        this.dateFormatBox = new JComboBox<>(DateFormat.class.getEnumConstants());
        this.dateFormatBox.setRenderer(new EnumComboBoxRenderer());

        this.dataOrderBox = new JComboBox<>(DataOrder.class.getEnumConstants());
        this.dataOrderBox.setRenderer(new EnumComboBoxRenderer());

        this.balloonPositionBox = new JComboBox<>(TextBalloonPosition.class.getEnumConstants());
        this.balloonPositionBox.setRenderer(new EnumComboBoxRenderer());

        final TooltipPanel generalPanel = new HeaderPanel(Literals.literal("Header|General"));
        // Two columns, labels at preferred width and controls growing; "wrap 2" closes each row
        // after two components, so a checkbox takes "spanx 2" to fill a row on its own.
        generalPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
        generalPanel.add(this.settingBoxes.get("Report.General.Show.PrivatePeople").getCheckBox(), "spanx 2");
        generalPanel.add(new ValueLabel(Literals.literal("Field|Language")));
        generalPanel.add(this.localeBox, "growx");
        generalPanel.add(new ValueLabel(Literals.literal("Field|DateFormat")));
        generalPanel.add(this.dateFormatBox, "growx");
        generalPanel.add(new ValueLabel(Literals.literal("Field|DataOrder")));
        generalPanel.add(this.dataOrderBox, "growx");
        generalPanel.add(new ValueLabel(Literals.literal("Field|TextBalloonPosition")));
        generalPanel.add(this.balloonPositionBox, "growx");

        // Report styles:
        this.circleStyleBox = new JComboBox<>(CircleStyle.class.getEnumConstants());
        this.circleStyleBox.setRenderer(new EnumComboBoxRenderer());

        this.treeStyleBox = new JComboBox<>(TreeStyle.class.getEnumConstants());
        this.treeStyleBox.setRenderer(new EnumComboBoxRenderer());

        this.numberStyleBox = new JComboBox<>(NumberStyle.class.getEnumConstants());
        this.numberStyleBox.setRenderer(new EnumComboBoxRenderer());

        // Reports:
        final TooltipPanel reportsPanel = new HeaderPanel(Literals.literal("Header|Reports"));
        reportsPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
        reportsPanel.add(this.settingBoxes.get("Report.Tree.Show.SourcesWithMaterial").getCheckBox(), "spanx 2");
        reportsPanel.add(this.settingBoxes.get("Report.Tree.Show.GoogleMaps").getCheckBox(), "spanx 2");
        reportsPanel.add(this.settingBoxes.get("Report.Tree.Show.Repeats").getCheckBox(), "spanx 2");
        // "split 2" puts the sub-header and the following separator into one spanning row, and the
        // separator fills the rest of its width.
        reportsPanel.add(
                new HeaderPanel(Literals.literal("Header|AncestorTree")), "spanx 2, split 2, gaptop 10, gapbottom 10");
        reportsPanel.add(new JSeparator(), "growx, pushx");
        reportsPanel.add(new ValueLabel(Literals.literal("Field|CircleChart")));
        reportsPanel.add(this.circleStyleBox, "growx");
        reportsPanel.add(
                new HeaderPanel(Literals.literal("Header|DescendantTreeAndGenealogy")), "spanx 2, split 2, gaptop 10, gapbottom 10");
        reportsPanel.add(new JSeparator(), "growx, pushx");
        reportsPanel.add(new ValueLabel(Literals.literal("Field|Style")));
        reportsPanel.add(this.treeStyleBox, "growx");
        reportsPanel.add(new ValueLabel(Literals.literal("Field|Numbering")));
        reportsPanel.add(this.numberStyleBox, "growx");

        // Person page:
        this.itemsBox = new ItemList(this.settings.getGroup("Report.Show.Items"));
        this.itemsBox.setBorder(null);
        this.factsBox = new ItemList(this.settings.getGroup("Report.Show.Facts"));
        this.factsBox.setBorder(null);
        this.ancestorOverviewBox = new ValueCheckBox(Literals.literal("Field|AncestorOverviewChart"));
        this.ancestorOverviewBox.addItemListener(new AncestorChartListener());
        // Starts filled with both chartStyles; setChartStyle(NONE) empties it and a later non-NONE
        // style refills it from the same array.
        this.chartStyleBox = new JComboBox<>(chartStyles);
        this.chartStyleBox.setRenderer(new EnumComboBoxRenderer());
        final TooltipPanel personPagePanel = new HeaderPanel(Literals.literal("Header|PersonPage"));
        // No column constraints here; the item and fact lists sit side by side 40 pixels apart,
        // and the "spanx" rows below take the full width.
        personPagePanel.setLayout(new MigLayout("insets 0, gapx 40!, wrap 2"));
        personPagePanel.add(this.itemsBox, "aligny top");
        personPagePanel.add(this.factsBox, "aligny top");
        personPagePanel.add(new JSeparator(), "spanx, growx, pushx, gaptop 5, gapbottom 5");
        personPagePanel.add(this.ancestorOverviewBox, "spanx, split 2, gapafter 10");
        personPagePanel.add(this.chartStyleBox, "growx, pushx");
        personPagePanel.add(this.settingBoxes.get("Report.PersonPage.Show.GoogleMaps").getCheckBox(), "spanx");
        personPagePanel.add(this.settingBoxes.get("Report.PersonPage.Show.Address.GoogleMaps").getCheckBox(), "spanx");

        // Index pages:
        this.indexStyleBox = new JComboBox<>(IndexStyle.class.getEnumConstants());
        this.indexStyleBox.setRenderer(new EnumComboBoxRenderer());
        final TooltipPanel indexPanel = new HeaderPanel(Literals.literal("Header|IndexPages"));
        indexPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
        indexPanel.add(new ValueLabel(Literals.literal("Field|IndexStyle")));
        indexPanel.add(this.indexStyleBox, "growx");
        indexPanel.add(this.settingBoxes.get("Report.Index.Show.LastModificationDate").getCheckBox(), "spanx 2");

        // Panel:
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!, flowy, nogrid", "[pref][pref]"));
        add(generalPanel, "growx, pushx");
        add(reportsPanel, "growx, pushx, growy, wrap");
        add(personPagePanel, "growx, pushx");
        add(indexPanel, "growx, pushx, growy");
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////// PUBLIC METHODS ////////////////////////////
    /////////////////////////////////////////////////////////////////////

    @Override
    public Translatable getTitle() {

        return Literals.literal("Title|Reporting");
    }

    @Override
    public void load() {

        // Checkboxes load themselves from their keys; the combo boxes follow, and chart style goes
        // last because setChartStyle also sets the overview checkbox.
        for (final String key: this.settingBoxes.keySet()) {
            this.settingBoxes.get(key).load();
        }
        setReportLocale(this.settings.getReportLanguage());
        setDateFormat(this.settings.getDateFormat());
        setDataOrder(this.settings.getDataOrder());
        setTextBalloonPosition(this.settings.getTextBalloonPosition());
        setIndexStyle(this.settings.getIndexStyle());
        setCircleStyle(this.settings.getCircleStyle());
        setTreeStyle(this.settings.getTreeStyle());
        setNumberStyle(this.settings.getNumberStyle());
        setChartStyle(this.settings.getChartStyle());
    }

    /**
     * No checks are made here; the checkboxes and combo boxes offer only fixed choices.
     */
    @Override
    public void validateInput() {
    }

    @Override
    public void save() {

        // Writes in the same order load reads: checkboxes first, then one setter per combo box.
        for (final String key: this.settingBoxes.keySet()) {
            this.settingBoxes.get(key).save();
        }
        this.settings.setReportLanguage(getReportLocale());
        this.settings.setDateFormat(getDateFormat());
        this.settings.setDataOrder(getDataOrder());
        this.settings.setTextBalloonPosition(getTextBalloonPosition());
        this.settings.setIndexStyle(getIndexStyle());
        this.settings.setCircleStyle(getCircleStyle());
        this.settings.setTreeStyle(getTreeStyle());
        this.settings.setNumberStyle(getNumberStyle());
        // applySelection runs before saveGroup so the group holds the new selection when it is
        // stored; unmodified lists leave their groups untouched.
        if (this.itemsBox.isModified()) {
            this.itemsBox.applySelection();
            this.settings.saveGroup("Report.Show.Items");
        }
        if (this.factsBox.isModified()) {
            this.factsBox.applySelection();
            this.settings.saveGroup("Report.Show.Facts");
        }
        // getChartStyle yields NONE whenever the overview checkbox is unchecked, whatever the
        // style box shows.
        this.settings.setChartStyle(getChartStyle());
    }

    /////////////////////////////////////////////////////////////////////
    //////////////////////// PRIVATE METHODS ////////////////////////////
    /////////////////////////////////////////////////////////////////////

    private Locale getReportLocale() {

        // Returns null if nothing is selected; each getter below casts the selected item the same
        // way.
        return (Locale) this.localeBox.getSelectedItem();
    }

    private void setReportLocale(final Locale locale) {

        // For a non-editable JComboBox, a value not in its list is ignored, so a stored locale
        // missing from AtmConstants.locales leaves the current selection unchanged.
        this.localeBox.setSelectedItem(locale);
    }

    private DateFormat getDateFormat() {

        return (DateFormat) this.dateFormatBox.getSelectedItem();
    }

    private void setDateFormat(final DateFormat dateFormat) {

        this.dateFormatBox.setSelectedItem(dateFormat);
    }

    private DataOrder getDataOrder() {

        return (DataOrder) this.dataOrderBox.getSelectedItem();
    }

    private void setDataOrder(final DataOrder dataOrder) {

        this.dataOrderBox.setSelectedItem(dataOrder);
    }

    private TextBalloonPosition getTextBalloonPosition() {

        return (TextBalloonPosition) this.balloonPositionBox.getSelectedItem();
    }

    private void setTextBalloonPosition(final TextBalloonPosition position) {

        this.balloonPositionBox.setSelectedItem(position);
    }

    private IndexStyle getIndexStyle() {

        return (IndexStyle) this.indexStyleBox.getSelectedItem();
    }

    private void setIndexStyle(final IndexStyle indexStyle) {

        this.indexStyleBox.setSelectedItem(indexStyle);
    }

    private CircleStyle getCircleStyle() {

        return (CircleStyle) this.circleStyleBox.getSelectedItem();
    }

    private void setCircleStyle(final CircleStyle circleStyle) {

        this.circleStyleBox.setSelectedItem(circleStyle);
    }

    private TreeStyle getTreeStyle() {

        return (TreeStyle) this.treeStyleBox.getSelectedItem();
    }

    private void setTreeStyle(final TreeStyle treeStyle) {

        this.treeStyleBox.setSelectedItem(treeStyle);
    }

    private NumberStyle getNumberStyle() {

        return (NumberStyle) this.numberStyleBox.getSelectedItem();
    }

    private void setNumberStyle(final NumberStyle numberStyle) {

        this.numberStyleBox.setSelectedItem(numberStyle);
    }

    private ChartStyle getChartStyle() {

        ChartStyle chartStyle;
        // When checked, the box normally holds items, because checking goes through setChartStyle,
        // which refills an empty list.
        if (!this.ancestorOverviewBox.isSelected()) {
            chartStyle = ChartStyle.NONE;
        } else {
            chartStyle = (ChartStyle) this.chartStyleBox.getSelectedItem();
        }
        return chartStyle;
    }

    private void setChartStyle(final ChartStyle chartStyle) {

        // The checkbox is set only on a mismatch, and the nested call made from
        // AncestorChartListener then finds it already matching. Example: loading FOUR_GENERATIONS
        // while unchecked sets the checkbox; the listener calls setChartStyle(FIVE_GENERATIONS),
        // which fills the box and selects FIVE. This call then resumes, finds items present, and
        // selects FOUR, which is the final state.
        final boolean selected = chartStyle != ChartStyle.NONE;
        if (this.ancestorOverviewBox.isSelected() != selected) {
            this.ancestorOverviewBox.setSelected(selected);
        }
        if (chartStyle == ChartStyle.NONE) {
            // An empty list is the marker that no style applies; the refill below tests
            // getItemCount for exactly this.
            this.chartStyleBox.removeAllItems();
            this.chartStyleBox.setEnabled(false);
        } else {
            if (this.chartStyleBox.getItemCount() == 0) {
                for (final ChartStyle cs: chartStyles) {
                    this.chartStyleBox.addItem(cs);
                }
            }
            this.chartStyleBox.setSelectedItem(chartStyle);
            this.chartStyleBox.setEnabled(true);
        }
    }

    /**
     * Keeps the style box in step with the overview checkbox. Checking always starts at
     * FIVE_GENERATIONS, so a style chosen before unchecking is not restored. Unchecking passes
     * NONE, which empties and disables the box.
     */
    private class AncestorChartListener implements ItemListener {

        @Override
        public void itemStateChanged(final ItemEvent event) {

            ReportingSettingsPanel.this.chartStyleBox.setEnabled(ReportingSettingsPanel.this.ancestorOverviewBox.isSelected());
            if (ReportingSettingsPanel.this.chartStyleBox.isEnabled()) {
                setChartStyle(ChartStyle.FIVE_GENERATIONS);
            } else {
                setChartStyle(ChartStyle.NONE);
            }
        }

    }

}
