/*
 * Shows one fact of a family tree for editing or viewing and returns the edited fact to the
 * caller. setFact clears the inner FactPanel and loads the fact's type, data, period and source
 * into its controls. Choosing a type in the type box runs updateFields, which fills the category
 * box and swaps the middle input component, then repacks the dialog. On OK, accept builds a new
 * Fact from the controls and runs three checks. Only when all pass does it store the fact for
 * getFact and hide the dialog. Cancel first asks the material editor to revert its changes.
 */
package nl.oblano.atm.dialogs;

import static nl.oblano.text.Messages.translateEnum;
import static nl.oblano.text.TextKeys.keyOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.view.components.BasePanel;
import nl.oblano.application.view.components.ButtonBar;
import nl.oblano.application.view.components.ChooserPanelBase;
import nl.oblano.application.view.components.FontStyleRenderer;
import nl.oblano.application.view.components.Label;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Address;
import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.gui.fields.CountryField;
import nl.oblano.atm.gui.fields.DateField;
import nl.oblano.atm.gui.fields.FactDataField;
import nl.oblano.atm.gui.fields.Note;
import nl.oblano.atm.gui.fields.PlaceField;
import nl.oblano.atm.gui.fields.SourceSelector;
import nl.oblano.atm.gui.fields.StreetField;
import nl.oblano.atm.gui.support.DialogSizes;
import nl.oblano.atm.gui.support.PanelSupport;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;

public final class FactDialog extends BaseDialog
{

    private final FactPanel factPanel;
    /**
     * Holds the fact passed to setFact until accept replaces it with the panel's result. cancel in
     * this class leaves it unchanged, so after a cancelled edit getFact still returns the fact
     * that was set, or null if none was.
     */
    private Fact fact;


    public FactDialog(final MainWindow mainWindow)
    {
        // constructor for an editable dialog
        this(mainWindow, true);
    }

    /**
     * With modifiable false every input is disabled, and the dialog gets a single Close button
     * instead of OK and Cancel.
     */
    public FactDialog(final MainWindow mainWindow, final boolean modifiable)
    {
        // editable dialog if modifiable is true, otherwise a dialog for viewing a fact
        super(mainWindow);
        setTitleSource(keyOf("Title|Fact"));
        setResizable(true);
        this.factPanel = new FactPanel(mainWindow);
        this.factPanel.setEditable(modifiable);
        final ButtonBar buttonBar;
        if(modifiable) {
            setCancelText(keyOf("Button|Cancel"));
            buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        }
        else {
            setCancelText(keyOf("Button|Close"));
            buttonBar = new ButtonBar(getCancelButton());
        }
        add(factPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        setPlacement(CheckKind.FACTS.getKey());
    }


    @Override
    public String getDialogName()
    {
        return "FactDialog";
    }

    /**
     * The main window's log menu is disabled while the dialog is shown. accept hides the dialog
     * through this method too, so the menu is re-enabled on every way of closing that goes through
     * setVisible(false).
     */
    @Override
    public void setVisible(boolean visible)
    {
        final MainWindow mainWindow = getAtmWindow();
        mainWindow.setLogMenuEnabled(!visible);
        super.setVisible(visible);
    }

    /**
     * The minimum is first reset to the base size so pack can shrink the window again after a
     * smaller input component is swapped in. The packed size then becomes the minimum, so the user
     * cannot shrink the dialog below its current content.
     */
    @Override
    public void pack()
    {
        setMinimumSize(DialogSizes.MINIMUM_SIZE);
        super.pack();
        setMinimumSize(getSize());
    }

    public Fact getFact()
    {
        return fact;
    }

    public void setFact(final Fact fact)
    {
        this.fact = fact;
        factPanel.setFact(fact);
    }


    @Override
    protected boolean isSizeRemembered()
    {
        return false;
    }

    @Override
    protected void accept()
    {
        final Fact newFact = factPanel.getFact();
        // A range whose start date lies after its end date is refused, and the dialog stays open.
        if(newFact.hasPeriod() &&
           newFact.getPeriod().getType() == Period.Type.RANGE && !newFact.getPeriod().isRangeOrdered()) {
            Dialogs.showWarning(this, keyOf("Msg|StartDateAfterEndDate"));
            return;
        }
        // A MISCELLANEOUS fact needs a category, typed or chosen. An empty category box yields a
        // null selection here.
        if(newFact.getType() == Fact.Type.MISCELLANEOUS && newFact.getCategory() == null) {
            Dialogs.showWarning(this, new KeyedMessage("Msg|NotSpecified", keyOf("Field|Category")));
            return;
        }
        // A fact without data is refused, with one exception: a MISCELLANEOUS fact whose source
        // type is anything other than TEXT. That fact is accepted even when empty, because the
        // source itself carries the content.
        if(!newFact.containsData() &&
           !(newFact.getType() == Fact.Type.MISCELLANEOUS && newFact.hasSource() &&
             newFact.getSource().getType() != Source.SourceType.TEXT)) {
            Dialogs.showWarning(this, keyOf("Msg|NoDataSpecified"));
            return;
        }
        // The fact is stored only after all checks pass, so a refused attempt leaves the
        // previously stored fact in place.
        this.fact = newFact;
        PanelSupport.commitInput(factPanel);
        setVisible(false);
    }


    @Override
    protected void cancel()
    {
        final var materialEditor = getAtmWindow().getMaterialEditor();
        // revertChanges reports whether anything was undone. The user is warned only in that case,
        // and the dialog closes either way.
        if(materialEditor.revertChanges()) {
            Dialogs.showWarning(this, keyOf("Msg|MaterialChangeUndone"));
        }
        super.cancel();
    }


    /**
     * Lays out three rows in a vertical flow. The top row holds the type, category, period type
     * and dates. The middle row holds an input component that depends on the type. The bottom row
     * holds the source selector.
     */
    private static class FactPanel extends ChooserPanelBase
    {

        /**
         * Initial size of the note's scroll pane, which is the middle component for MISCELLANEOUS
         * facts.
         */
        private static final Dimension DEFAULT_SIZE = new Dimension(450, 200);
        /**
         * Period type restored by clear, and by setFact when the fact has no period.
         */
        private static final Period.Type DEFAULT_PERIOD_TYPE = Period.Type.RANGE;

        private final JComboBox<FactTypeItem> typeBox;
        private final JComboBox<String> categoryBox;
        private final JComboBox<Period.Type> periodTypeBox;
        private final DateField startDateField;
        private final DateField endDateField;
        private final JLabel dashLabel;
        private final FactDataField factField;
        private final AddressPanel addressPanel;
        private final Note noteField;
        private final JScrollPane scrollPane;
        private final SourceSelector sourcePanel;

        private final BasePanel topPanel;
        private final BasePanel bottomPanel;

        private final MainWindow app;
        /**
         * One wrapper per Fact.Type, in enum order. The type box holds these wrappers rather than
         * enum values, so selection by type goes through findTypeItem.
         */
        private final List<FactTypeItem> typeItems;


        FactPanel(final MainWindow anApp)
        {
            super();
            this.dashLabel = new JLabel("-");
            this.app = anApp;
            this.typeItems = new ArrayList<>();
            for(final Fact.Type type: Fact.Type.class.getEnumConstants()) {
                typeItems.add(new FactTypeItem(type));
            }
            this.typeBox = new JComboBox<>(typeItems.toArray(new FactTypeItem[0]));
            // The visible row count equals the number of types, so the whole type list opens
            // without scrolling.
            this.typeBox.setMaximumRowCount(typeItems.size());
            this.typeBox.addActionListener(new TypeChangeListener());

            this.categoryBox = new JComboBox<>();
            this.categoryBox.setPreferredSize(typeBox.getPreferredSize());
            this.periodTypeBox = new JComboBox<>(Period.Type.class.getEnumConstants());
            this.periodTypeBox.setRenderer(new FontStyleRenderer());
            this.periodTypeBox.addActionListener(new PeriodChangeListener());

            this.startDateField = new DateField(anApp);
            this.endDateField = new DateField(anApp);

            this.factField = new FactDataField(anApp);
            this.addressPanel = new AddressPanel(anApp);
            this.noteField = new Note(anApp);
            // The scroll pane, not noteField itself, is what showInputPanel inserts for
            // MISCELLANEOUS facts.
            this.scrollPane = ScrollPaneHelper.createScrollPane(this.noteField, DEFAULT_SIZE);

            this.sourcePanel = new SourceSelector(anApp, EventType.FACT);
            sourcePanel.getTextField().setColumns(50);

            /* Date panel */
            final BasePanel datePanel = new BasePanel(new MigLayout(
                "insets 0, gapx 5!",
                "[grow][pref][grow]"
            ));
            datePanel.add(startDateField, "growx, pushx");
            datePanel.add(dashLabel);
            datePanel.add(endDateField, "growx, pushx");

            /* Top panel */
            this.topPanel = new BasePanel(new MigLayout(
                "insets 0, gapx 10!",
                "[pref][pref][grow][pref][grow]"
            ));
            topPanel.add(typeBox);
            topPanel.add(new Label(keyOf("Field|Category")), "gapbefore 10");
            topPanel.add(categoryBox, "growx, pushx");
            topPanel.add(periodTypeBox, "gapbefore 10");
            topPanel.add(datePanel, "growx, pushx");

            /* Bottom panel */
            this.bottomPanel = new BasePanel(new MigLayout(
                "insets 0, gapx 5!",
                "[label][grow][pref][pref]"
            ));
            bottomPanel.add(new Label(keyOf("Field|Source")));
            bottomPanel.add(sourcePanel.getTextField(), "gapbefore 5, growx, pushx");
            bottomPanel.add(sourcePanel.getSelectButton());
            bottomPanel.add(sourcePanel.getShowButton());
            setLayout(new MigLayout("insets 0, flowy", "[grow]"));
            showInputPanel(factField);
            // The panel starts with OCCUPATION and the default RANGE period selected. The explicit
            // updateFields and updatePeriodFields calls then make the category box, the middle
            // component and the end-date visibility match these selections.
            typeBox.setSelectedItem(findTypeItem(Fact.Type.OCCUPATION));
            periodTypeBox.setSelectedItem(DEFAULT_PERIOD_TYPE);
            updateFields();
            updatePeriodFields();
        }


        @Override
        public void updateUI()
        {
            // The null check covers updateUI calls that arrive before the constructor has created
            // typeBox. Without it, the size adjustments would dereference null.
            if(typeBox != null) {
                typeBox.setMinimumSize(typeBox.getPreferredSize());
                final Dimension preferredSize = typeBox.getPreferredSize();  // to make categoryBox equal width as typeBox
                categoryBox.setMinimumSize(preferredSize);
                // The category box keeps at least the type box's width and may grow to three times
                // that width.
                categoryBox.setMaximumSize(new Dimension(3 * preferredSize.width, preferredSize.height));
                periodTypeBox.setMinimumSize(periodTypeBox.getPreferredSize());
            }
            super.updateUI();
        }


        /**
         * The source's show button stays enabled, so a read-only dialog can still display the
         * source. updateFields also reads typeBox.isEnabled, so the category box stays disabled
         * after type changes in read-only mode.
         */
        public void setEditable(final boolean modifiable)
        {
            typeBox.setEnabled(modifiable);
            categoryBox.setEnabled(modifiable);
            categoryBox.setEditable(modifiable);
            periodTypeBox.setEnabled(modifiable);
            startDateField.setEditable(modifiable);
            endDateField.setEditable(modifiable);
            factField.setEditable(modifiable);
            addressPanel.setEditable(modifiable);
            noteField.setEditable(modifiable);
            sourcePanel.getSelectButton().setEnabled(modifiable);
        }

        /**
         * The selected type is not reset. updateFields then reapplies the category box and the
         * middle component for the current type.
         */
        public void clear()
        {
            factField.clear();
            noteField.clear();
            addressPanel.clear();
            periodTypeBox.setSelectedItem(DEFAULT_PERIOD_TYPE);
            startDateField.clear();
            endDateField.clear();
            sourcePanel.clear();
            updateFields();
        }

        /**
         * Builds a new Fact on each call and reads only the input matching the selected type. For
         * example, with ADDRESS selected, text left in the note or fact field is ignored.
         */
        public Fact getFact()
        {
            final Fact.Type type = ((FactTypeItem)typeBox.getSelectedItem()).getType();
            final Fact fact;
            if(type == Fact.Type.MISCELLANEOUS) {
                fact = new Fact(type);
                fact.setCategory((String)categoryBox.getSelectedItem());
                fact.setNote(this.noteField.getNote());
            }
            else if(type == Fact.Type.ADDRESS) {
                fact = new Fact(type);
                fact.setAddress(addressPanel.getAddress());
            }
            else {
                fact = new Fact(type, factField.getValue());
            }
            // get period
            fact.setPeriod(getPeriod());
            // get source
            fact.setSource(sourcePanel.getSource());
            return fact;
        }

        /**
         * Clearing first ensures that values from a previously shown fact never leak into this
         * one. A null fact leaves the panel cleared.
         */
        public void setFact(final Fact fact)
        {
            clear();
            if(fact == null) {
                return;
            }
            // set type (before period and source because this triggers update of panel)
            typeBox.setSelectedItem(findTypeItem(fact.getType()));
            // set data
            if(fact.getType() == Fact.Type.MISCELLANEOUS) {
                categoryBox.setSelectedItem(fact.getCategory());
                this.noteField.setNote(fact.getNote());
            }
            else if(fact.getType() == Fact.Type.ADDRESS) {
                this.addressPanel.setAddress(fact.getAddress());
            }
            else {
                factField.setFactType(fact.getType());
                factField.setValue(fact.getData());
            }
            // set period
            if(fact.hasPeriod()) {
                // For a non-range period, the single date goes into the start field, which is also
                // the only field getPeriod reads for that type.
                periodTypeBox.setSelectedItem(fact.getPeriod().getType());
                if(fact.getPeriod().getType() == Period.Type.RANGE) {
                    startDateField.setDate(fact.getPeriod().getStart());
                    endDateField.setDate(fact.getPeriod().getEnd());
                }
                else {
                    startDateField.setDate(fact.getPeriod().getDate());
                }
            }
            else {
                periodTypeBox.setSelectedItem(DEFAULT_PERIOD_TYPE);
                startDateField.setDate((DateInfo)null);
                endDateField.setDate((DateInfo)null);
            }
            // set source
            sourcePanel.setSource(fact.getSource());
            // focus
            requestInitialFocus();
        }


        /**
         * Remembers the current category, then empties the box and refills it from the family
         * tree's field index of CATEGORY values. The previous selection is restored only if it is
         * among those values; otherwise it is dropped. The box is enabled and editable only for
         * MISCELLANEOUS while the type box is enabled.
         */
        private void updateFields()
        {
            final Fact.Type type = ((FactTypeItem)typeBox.getSelectedItem()).getType();
            final String selectedCategory = (String)categoryBox.getSelectedItem();
            categoryBox.removeAllItems();
            categoryBox.setEnabled(type == Fact.Type.MISCELLANEOUS && typeBox.isEnabled());
            categoryBox.setEditable(type == Fact.Type.MISCELLANEOUS && typeBox.isEnabled());

            JComponent panel;
            if(type == Fact.Type.MISCELLANEOUS) {
                panel = scrollPane;
                // fill categoryBox
                final var categories = app.getFamilyTreeController().getFieldIndex().getValues(FieldType.CATEGORY);
                for(final String category: categories) {
                    categoryBox.addItem(category);
                    if(selectedCategory!=null && selectedCategory.equals(category)) {
                        categoryBox.setSelectedItem(category);
                    }
                }
                // With no categories, the box would collapse to a narrow width, so it takes the
                // type box's preferred size. With entries, a null preferred size lets it size
                // itself to them.
                if(categoryBox.getItemCount() == 0) {
                    categoryBox.setPreferredSize(typeBox.getPreferredSize());
                }
                else {
                    categoryBox.setPreferredSize(null);
                }
            }
            else if(type == Fact.Type.ADDRESS) {
                panel = addressPanel;
            }
            else {
                panel = factField;
                factField.setFactType(type);
            }
            // show panel
            showInputPanel(panel);
            requestInitialFocus();
        }

        private void requestInitialFocus()
        {
            final Fact.Type type = ((FactTypeItem)typeBox.getSelectedItem()).getType();
            if(type == Fact.Type.MISCELLANEOUS) {
                this.noteField.requestFocusInWindow();
            }
            else if(type == Fact.Type.ADDRESS) {
                this.addressPanel.focusFirstField();
            }
            else {
                this.factField.requestFocusInWindow();
            }
        }

        /**
         * Rebuilds the whole panel around the given middle component. Only the note's scroll pane
         * grows in both directions; the other components grow only horizontally. The dialog is
         * repacked only once the panel sits inside a FactDialog, which is not yet the case during
         * construction.
         */
        private void showInputPanel(final Component panel)
        {
            final String constraints = panel == scrollPane ? "grow, push" : "growx, pushx";
            removeAll();
            add(topPanel, "growx, pushx");
            add(panel, constraints);
            add(bottomPanel, "growx, pushx");
            if(getTopLevelAncestor() instanceof FactDialog gui) {
                gui.pack();
            }
        }

        /**
         * The dash and end-date field are shown only for RANGE. For other types the end field is
         * hidden but keeps its value.
         */
        private void updatePeriodFields()
        {
            final Period.Type periodType = (Period.Type)periodTypeBox.getSelectedItem();
            dashLabel.setVisible(periodType == Period.Type.RANGE);
            endDateField.setVisible(periodType == Period.Type.RANGE);
            repaint();
        }

        /**
         * Returns null when both dates are empty. An incomplete RANGE is narrowed: a start date
         * alone gives START, and an end date alone gives END. For non-range types only the start
         * date counts, so a type with just a hidden end date yields null.
         */
        private Period getPeriod()
        {
            final DateInfo startDate = startDateField.getDate();
            final DateInfo endDate = endDateField.getDate();
            if(startDate == null && endDate == null) {
                return null;
            }
            final Period.Type periodType = (Period.Type)periodTypeBox.getSelectedItem();
            if(periodType == Period.Type.RANGE) {
                if(startDate != null && endDate != null) {
                    return new Period(periodType, startDate, endDate);
                }
                else if(startDate != null) {
                    return new Period(Period.Type.START, startDate);
                }
                else {
                    return new Period(Period.Type.END, endDate);
                }
            }
            else {
                return startDate == null ? null : new Period(periodType, startDate);
            }
        }

        /**
         * Returns null when no wrapper holds the given type.
         */
        private FactTypeItem findTypeItem(final Fact.Type type)
        {
            for(final FactTypeItem item: typeItems) {
                if(item.getType() == type) {
                    return item;
                }
            }
            return null;
        }


        private class TypeChangeListener implements ActionListener
        {

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                updateFields();
            }
        }


        private class PeriodChangeListener implements ActionListener
        {

            @Override
            public void actionPerformed(final ActionEvent event)
            {
                updatePeriodFields();
            }
        }
    }


    /**
     * Three labelled rows (street, place, country); wrap 2 places each label and its field on one
     * row.
     */
    private static class AddressPanel extends ChooserPanelBase
    {

        private final StreetField streetField;
        private final PlaceField placeField;
        private final CountryField countryField;

        AddressPanel(final MainWindow anApp)
        {
            final Label streetLabel = new Label(keyOf("Field|Street"));
            this.streetField = new StreetField(anApp);
            final Label placeLabel = new Label(keyOf("Field|Place"));
            this.placeField = new PlaceField(anApp);
            final Label countryLabel = new Label(keyOf("Field|Country"));
            this.countryField = new CountryField(anApp);

            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[label][grow]"));
            add(streetLabel);
            add(streetField, "growx, pushx");
            add(placeLabel);
            add(placeField, "growx, pushx");
            add(countryLabel);
            add(countryField, "growx, pushx");
        }


        public void setEditable(final boolean modifiable)
        {
            streetField.setEditable(modifiable);
            placeField.setEditable(modifiable);
            countryField.setEditable(modifiable);
        }

        public void clear()
        {
            streetField.clear();
            placeField.clear();
            countryField.clear();
        }


        public void focusFirstField()
        {
            streetField.requestFocusInWindow();
        }

        /**
         * Always returns a new Address, even when all three fields are empty.
         */
        public Address getAddress()
        {
            final Address address = new Address();
            address.setStreet(streetField.getValue());
            address.setPlace(placeField.getValue());
            address.setCountry(countryField.getValue());
            return address;
        }

        /**
         * Dereferences address directly, so a non-null address is required.
         */
        public void setAddress(final Address address)
        {
            streetField.setValue(address.getStreet());
            placeField.setValue(address.getPlace());
            countryField.setValue(address.getCountry());
        }
    }


    /**
     * Wraps a Fact.Type so the type box shows its translated name. MISCELLANEOUS is shown in angle
     * brackets to set it apart from the specific types.
     */
    private static class FactTypeItem implements TextItem
    {

        private final Fact.Type type;


        FactTypeItem(final Fact.Type type)
        {
            this.type = type;
        }


        public Fact.Type getType()
        {
            return type;
        }

        @Override
        public String toString()
        {
            if(type == Fact.Type.MISCELLANEOUS) {
                return "<" + translateEnum(type) + ">";
            }
            return translateEnum(type);
        }
    }
}
