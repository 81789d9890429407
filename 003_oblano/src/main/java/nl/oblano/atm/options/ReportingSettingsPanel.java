/*
 * Builds the reporting tab of the settings dialog and moves its values between the Swing controls
 * and the application's options. The constructor creates the controls and lays them out in four
 * titled groups. load copies stored options into the controls through small private setters, and
 * apply reads them back through matching getters and writes them to the options. The ancestor
 * chart has no option of its own: it is stored as a chart style, where NONE stands for an
 * unchecked box, and a change listener keeps the check box and the style combo box in step.
 */
package nl.oblano.atm.options;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.FontStyleRenderer;
import nl.oblano.application.gui.components.LocaleTextProvider;
import nl.oblano.application.gui.components.SelectionListPanel;
import nl.oblano.application.gui.components.CheckBox;
import nl.oblano.application.gui.components.Label;
import nl.oblano.application.gui.components.BasePanel;
import nl.oblano.application.gui.components.TitledPanel;
import nl.oblano.application.gui.components.HeaderLabel;
import nl.oblano.application.gui.components.TextListCellRenderer;
import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.FileTypes;
import nl.oblano.atm.data.general.ChartStyle;
import nl.oblano.atm.data.general.DataOrder;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.IndexStyle;
import nl.oblano.atm.data.general.NumberStyle;
import nl.oblano.atm.data.general.TextBalloonPosition;
import nl.oblano.atm.data.general.TreeStyle;
import nl.oblano.text.TextKeys;
import nl.oblano.text.TextItem;

/**
 * Settings panel for the reporting options.
 */
public final class ReportingSettingsPanel extends SettingsPanel {

    /**
     * Styles offered when the ancestor chart is on; NONE is left out because an unchecked box
     * stands for it. The same array refills the combo box after setChartStyle has emptied it.
     */
    private static final ChartStyle[] chartStyles =
            new ChartStyle[]{
                    ChartStyle.FOUR_GENERATIONS,
                    ChartStyle.FIVE_GENERATIONS
            };

    private final CheckBox showPrivatePersons;

    private final JComboBox<Locale> languageBox;
    private final JComboBox<DateFormat> dateFormatBox;
    private final JComboBox<DataOrder> dataOrderBox;
    private final JComboBox<TextBalloonPosition> textBalloonPositionBox;

    private final JComboBox<IndexStyle> indexStyleBox;
    private final CheckBox showLastModificationDate;

    private final CheckBox sourcesWithMaterial;
    private final CheckBox showTreeGoogleMaps;
    private final CheckBox showRepeats;
    private final JComboBox<TreeStyle> treeStyleBox;
    private final JComboBox<NumberStyle> numberStyleBox;

    /**
     * Selection lists built from the option lists when the panel is constructed; load does not
     * touch them, and apply saves them through their own commit.
     */
    private final SelectionListPanel showItems;
    private final SelectionListPanel showFacts;
    private final CheckBox ancestorOverviewChart;
    /**
     * Holds items only while the ancestor chart box is checked: setChartStyle empties and disables
     * it for NONE and refills it from chartStyles otherwise.
     */
    private final JComboBox<ChartStyle> chartStyleBox;
    private final CheckBox showPersonPageGoogleMaps;
    private final CheckBox showAddressGoogleMaps;

    /**
     * Owner of the options store, read in load and in the constructor for the selection lists, and
     * written in apply.
     */
    private final MainWindow application;

    /**
     * Creates a new reporting settings panel.
     *
     * @param application  parent application
     */
    public ReportingSettingsPanel(final MainWindow application) {
        this.application = application;
        // General settings
        this.showPrivatePersons = new CheckBox(TextKeys.keyOf("Field|ShowPrivatePersons"));
        // Choices come from the fixed list in FileTypes and show through a locale text provider; a
        // stored locale outside that list leaves the selection unchanged, because a non-editable
        // JComboBox ignores setSelectedItem for items not in its model.
        this.languageBox = new JComboBox<>(FileTypes.LANGUAGES);
        this.languageBox.setRenderer(
                new TextListCellRenderer<>(new LocaleTextProvider()));
        // getEnumConstants gives all constants in declaration order, so the box offers every date
        // format, with the first one selected until load runs.
        this.dateFormatBox = new JComboBox<>(DateFormat.class.getEnumConstants());
        this.dateFormatBox.setRenderer(new FontStyleRenderer());
        this.dataOrderBox = new JComboBox<>(DataOrder.class.getEnumConstants());
        this.dataOrderBox.setRenderer(new FontStyleRenderer());
        this.textBalloonPositionBox = new JComboBox<>(TextBalloonPosition.class.getEnumConstants());
        this.textBalloonPositionBox.setRenderer(new FontStyleRenderer());
        BasePanel generalPanel = new TitledPanel(TextKeys.keyOf("Header|General"));
        // Two columns, labels on the left and a growing column for the controls; wrap 2 starts a
        // new row after each pair, and check boxes take a whole row with spanx 2.
        generalPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[label][grow]"));
        generalPanel.add(showPrivatePersons, "spanx 2");
        generalPanel.add(new Label(TextKeys.keyOf("Field|Language")));
        generalPanel.add(languageBox, "growx");
        generalPanel.add(new Label(TextKeys.keyOf("Field|DateFormat")));
        generalPanel.add(dateFormatBox, "growx");
        generalPanel.add(new Label(TextKeys.keyOf("Field|DataOrder")));
        generalPanel.add(dataOrderBox, "growx");
        generalPanel.add(new Label(TextKeys.keyOf("Field|TextBalloonPosition")));
        generalPanel.add(textBalloonPositionBox, "growx");
        // Index settings
        this.indexStyleBox = new JComboBox<>(IndexStyle.class.getEnumConstants());
        this.indexStyleBox.setRenderer(new FontStyleRenderer());
        this.showLastModificationDate = new CheckBox(TextKeys.keyOf("Field|ShowLastModificationDate"));
        BasePanel indexPanel = new TitledPanel(TextKeys.keyOf("Header|IndexPages"));
        indexPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[label][grow]"));
        indexPanel.add(new Label(TextKeys.keyOf("Field|IndexStyle")));
        indexPanel.add(indexStyleBox, "growx");
        indexPanel.add(this.showLastModificationDate, "spanx 2");
        // Reports
        this.sourcesWithMaterial = new CheckBox(TextKeys.keyOf("Field|SourcesWithMaterial"));
        this.showTreeGoogleMaps = new CheckBox(TextKeys.keyOf("Field|ShowGoogleMapsButton"));
        this.showRepeats = new CheckBox(TextKeys.keyOf("Field|ShowRepeats"));
        this.treeStyleBox = new JComboBox<>(TreeStyle.class.getEnumConstants());
        this.treeStyleBox.setRenderer(new FontStyleRenderer());
        this.numberStyleBox = new JComboBox<>(NumberStyle.class.getEnumConstants());
        this.numberStyleBox.setRenderer(new FontStyleRenderer());
        BasePanel reportsPanel = new TitledPanel(TextKeys.keyOf("Header|Reports"));
        reportsPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[label][grow]"));
        reportsPanel.add(sourcesWithMaterial, "spanx 2");
        reportsPanel.add(showTreeGoogleMaps, "spanx 2");
        reportsPanel.add(showRepeats, "spanx 2");
        // split 2 puts the heading and the separator added next into one spanned cell, so the
        // separator grows to fill the rest of that row.
        reportsPanel.add(new HeaderLabel(TextKeys.keyOf("Header|DescendantTreeAndGenealogy")),
                "spanx 2, split 2, gaptop 15, gapbottom 15");
        reportsPanel.add(new JSeparator(), "growx, pushx");
        reportsPanel.add(new Label(TextKeys.keyOf("Field|Style")));
        reportsPanel.add(treeStyleBox, "growx");
        reportsPanel.add(new Label(TextKeys.keyOf("Field|Numbering")));
        reportsPanel.add(numberStyleBox, "growx");
        // Person pages
        this.showItems = new SelectionListPanel(
                application.getOptions().getSelectionList("Report.Show.Items"));
        this.showItems.setBorder(null);
        this.showFacts = new SelectionListPanel(
                application.getOptions().getSelectionList("Report.Show.Facts"));
        this.showFacts.setBorder(null);
        this.ancestorOverviewChart = new CheckBox(
                TextKeys.keyOf("Field|AncestorOverviewChart"));
        // Keeps the combo box in step when the box is toggled; see ChartToggleListener.
        this.ancestorOverviewChart.addChangeListener(new ChartToggleListener());
        this.chartStyleBox = new JComboBox<>(chartStyles);
        this.chartStyleBox.setRenderer(new FontStyleRenderer());
        this.showPersonPageGoogleMaps = new CheckBox(TextKeys.keyOf("Field|ShowGoogleMapsButton"));
        this.showAddressGoogleMaps = new CheckBox(TextKeys.keyOf("Field|ShowAddressGoogleMapsButton"));
        BasePanel personPagePanel = new TitledPanel(TextKeys.keyOf("Header|PersonPage"));
        // The two selection lists sit side by side in the first row with a fixed gap of 40 between
        // them; the later rows span both columns.
        personPagePanel.setLayout(new MigLayout("insets 0, gapx 40!, wrap 2"));
        personPagePanel.add(showItems, "aligny top");
        personPagePanel.add(showFacts, "aligny top");
        personPagePanel.add(new JSeparator(), "spanx, growx, pushx, gaptop 10, gapbottom 10");
        // The chart check box and its style combo box share one row, with the combo box taking the
        // leftover width.
        personPagePanel.add(ancestorOverviewChart, "spanx, split 2, gapafter 10");
        personPagePanel.add(chartStyleBox, "growx, pushx");
        personPagePanel.add(showPersonPageGoogleMaps, "spanx");
        personPagePanel.add(showAddressGoogleMaps, "spanx");
        // Main
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!, flowy", "[pref][pref]"));
        add(generalPanel, "growx, pushx, growy, split 3");
        add(indexPanel, "growx, pushx, growy");
        add(reportsPanel, "growx, pushx, growy, wrap");
        add(personPagePanel, "growy");
    }

    // Override methods from SettingsPanel

    @Override
    public TextItem getTitle() {
        return TextKeys.keyOf("Title|Reporting");
    }

    /**
     * Fills the controls from the stored options; the two selection lists keep what they read at
     * construction.
     */
    @Override
    public void load() {
        setShowPrivatePersons(application.getOptions().getBoolean("Report.General.Show.PrivatePeople"));
        setLanguage(application.getOptions().getLocale());
        setDateFormat(application.getOptions().getDateFormat());
        setDataOrder(application.getOptions().getDataOrder());
        setTextBalloonPosition(application.getOptions().getTextBalloonPosition());
        setIndexStyle(application.getOptions().getIndexStyle());
        setShowLastModificationDate(application.getOptions().getBoolean("Report.Index.Show.LastModificationDate"));
        setSourcesWithMaterial(application.getOptions().getBoolean("Report.Tree.Show.SourcesWithMaterial"));
        setShowTreeGoogleMaps(application.getOptions().getBoolean("Report.Tree.Show.GoogleMaps"));
        setShowRepeats(application.getOptions().getBoolean("Report.Tree.Show.Repeats"));
        setTreeStyle(application.getOptions().getTreeStyle());
        setNumberStyle(application.getOptions().getNumberStyle());
        // Goes through setChartStyle, which sets both the check box and the combo box from the
        // single stored value.
        setChartStyle(application.getOptions().getChartStyle());
        setShowPersonPageGoogleMaps(application.getOptions().getBoolean("Report.PersonPage.Show.GoogleMaps"));
        setShowAddressGoogleMaps(application.getOptions().getBoolean("Report.PersonPage.Show.Address.GoogleMaps"));
    }

    @Override
    public void reset() {
    }

    /**
     * Writes the controls back to the options under the same keys load reads.
     */
    @Override
    public void apply() {
        application.getOptions().setBoolean("Report.General.Show.PrivatePeople", isShowPrivatePersons());
        application.getOptions().setLocale(getLanguage());
        application.getOptions().setDateFormat(getDateFormat());
        application.getOptions().setDataOrder(getDataOrder());
        application.getOptions().setTextBalloonPosition(getTextBalloonPosition());
        application.getOptions().setIndexStyle(getIndexStyle());
        application.getOptions().setBoolean("Report.Index.Show.LastModificationDate", isShowLastModificationDate());
        application.getOptions().setBoolean("Report.Tree.Show.SourcesWithMaterial", isSourcesWithMaterial());
        application.getOptions().setBoolean("Report.Tree.Show.GoogleMaps", isShowTreeGoogleMaps());
        application.getOptions().setBoolean("Report.Tree.Show.Repeats", isShowRepeats());
        application.getOptions().setTreeStyle(getTreeStyle());
        application.getOptions().setNumberStyle(getNumberStyle());
        // A list is committed and announced by its key only when the panel reports a modification,
        // so an untouched list sends no change notice.
        if(showItems.isModified()) {
            showItems.commit();
            application.getOptions().fireChanged("Report.Show.Items");
        }
        if(showFacts.isModified()) {
            showFacts.commit();
            application.getOptions().fireChanged("Report.Show.Facts");
        }
        // An unchecked chart box is saved as ChartStyle.NONE; see getChartStyle.
        application.getOptions().setChartStyle(getChartStyle());
        application.getOptions().setBoolean("Report.PersonPage.Show.GoogleMaps", isShowPersonPageGoogleMaps());
        application.getOptions().setBoolean("Report.PersonPage.Show.Address.GoogleMaps", isShowAddressGoogleMaps());
    }

    // Private methods

    private boolean isShowPrivatePersons() {
        return showPrivatePersons.isSelected();
    }

    private void setShowPrivatePersons(final boolean selected) {
        showPrivatePersons.setSelected(selected);
    }

    /**
     * getSelectedItem returns Object, hence the cast; the result is null only when nothing is
     * selected.
     */
    private Locale getLanguage() {
        return (Locale)languageBox.getSelectedItem();
    }

    private void setLanguage(final Locale language) {
        languageBox.setSelectedItem(language);
    }

    private DateFormat getDateFormat() {
        return (DateFormat)dateFormatBox.getSelectedItem();
    }

    private void setDateFormat(final DateFormat format) {
        dateFormatBox.setSelectedItem(format);
    }

    private DataOrder getDataOrder() {
        return (DataOrder)dataOrderBox.getSelectedItem();
    }

    private void setDataOrder(final DataOrder order) {
        dataOrderBox.setSelectedItem(order);
    }

    private TextBalloonPosition getTextBalloonPosition() {
        return (TextBalloonPosition)textBalloonPositionBox.getSelectedItem();
    }

    private void setTextBalloonPosition(final TextBalloonPosition position) {
        textBalloonPositionBox.setSelectedItem(position);
    }

    private IndexStyle getIndexStyle() {
        return (IndexStyle)indexStyleBox.getSelectedItem();
    }

    private void setIndexStyle(final IndexStyle style) {
        indexStyleBox.setSelectedItem(style);
    }

    private boolean isShowLastModificationDate() {
        return showLastModificationDate.isSelected();
    }

    private void setShowLastModificationDate(final boolean selected) {
        showLastModificationDate.setSelected(selected);
    }

    private boolean isSourcesWithMaterial() {
        return sourcesWithMaterial.isSelected();
    }

    private void setSourcesWithMaterial(final boolean selected) {
        sourcesWithMaterial.setSelected(selected);
    }

    private boolean isShowTreeGoogleMaps() {
        return showTreeGoogleMaps.isSelected();
    }

    private void setShowTreeGoogleMaps(final boolean selected) {
        showTreeGoogleMaps.setSelected(selected);
    }

    private boolean isShowRepeats() {
        return showRepeats.isSelected();
    }

    private void setShowRepeats(final boolean selected) {
        showRepeats.setSelected(selected);
    }

    private TreeStyle getTreeStyle() {
        return (TreeStyle)treeStyleBox.getSelectedItem();
    }

    private void setTreeStyle(final TreeStyle style) {
        treeStyleBox.setSelectedItem(style);
    }

    private NumberStyle getNumberStyle() {
        return (NumberStyle)numberStyleBox.getSelectedItem();
    }

    private void setNumberStyle(final NumberStyle style) {
        numberStyleBox.setSelectedItem(style);
    }

    /**
     * Derives the stored style from two controls: with the box unchecked the result is NONE
     * whatever the combo box shows, otherwise it is the selected item, such as FOUR_GENERATIONS.
     */
    private ChartStyle getChartStyle() {
        if(!ancestorOverviewChart.isSelected()) {
            return ChartStyle.NONE;
        } else {
            return (ChartStyle)chartStyleBox.getSelectedItem();
        }
    }

    /**
     * Sets both controls from one style. With FOUR_GENERATIONS the box is checked, an empty combo
     * box is refilled with both chartStyles entries, FOUR_GENERATIONS is selected and the combo
     * box enabled; with NONE the box is cleared and the combo box emptied and disabled.
     */
    private void setChartStyle(final ChartStyle style) {
        final boolean selected = style != ChartStyle.NONE;
        // The box is only touched on a real change. setSelected fires ChartToggleListener, which
        // may first run setChartStyle with FIVE_GENERATIONS, but the steps below then select the
        // requested style.
        if(ancestorOverviewChart.isSelected() != selected) {
            ancestorOverviewChart.setSelected(selected);
        }
        // Emptying the box rather than only disabling it is what makes the next non-NONE call
        // refill it.
        if(style == ChartStyle.NONE) {
            chartStyleBox.removeAllItems();
            chartStyleBox.setEnabled(false);
        } else {
            if(chartStyleBox.getItemCount() == 0) {
                for(ChartStyle chartStyle : chartStyles) {
                    chartStyleBox.addItem(chartStyle);
                }
            }
            // The refill must come first: a non-editable box with an empty model would ignore this
            // selection.
            chartStyleBox.setSelectedItem(style);
            chartStyleBox.setEnabled(true);
        }
    }

    private boolean isShowPersonPageGoogleMaps() {
        return showPersonPageGoogleMaps.isSelected();
    }

    private void setShowPersonPageGoogleMaps(final boolean selected) {
        showPersonPageGoogleMaps.setSelected(selected);
    }

    private boolean isShowAddressGoogleMaps() {
        return showAddressGoogleMaps.isSelected();
    }

    private void setShowAddressGoogleMaps(final boolean selected) {
        showAddressGoogleMaps.setSelected(selected);
    }

    /**
     * Listener that toggles the enabled state of the chart style combo box.
     */
    private class ChartToggleListener implements ChangeListener {

        /**
         * A ChangeListener on a button fires on model changes such as rollover and press, not only
         * on checking, so the first test returns early whenever the combo box's enabled state
         * already matches the check box. On a real toggle, checking picks FIVE_GENERATIONS as the
         * default and unchecking applies NONE, which empties the combo box.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            if(ancestorOverviewChart.isSelected() == chartStyleBox.isEnabled()) {
                return;
            }
            chartStyleBox.setEnabled(ancestorOverviewChart.isSelected());
            if(chartStyleBox.isEnabled()) {
                setChartStyle(ChartStyle.FIVE_GENERATIONS);
            } else {
                setChartStyle(ChartStyle.NONE);
            }
        }
    }

}
