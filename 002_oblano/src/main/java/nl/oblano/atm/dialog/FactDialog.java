/*
 * Edits one genealogy fact in a resizable dialog, or shows it read-only when built with editable
 * false. editFact loads the fact into FactPanel and shows the dialog. In FactPanel, the fact-type
 * combo box chooses which input sits between the type row and the source row: a data field, an
 * address panel or a note area. On OK, saveData builds a new Fact from the panel, checks it, and
 * stores it for getFact. While the dialog is visible, the application's editing is switched off
 * and a listener records material file changes, so that cancel can warn about them.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumComboBoxRenderer;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Place;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.editor.field.CountryField;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.FactField;
import nl.oblano.atm.editor.field.Note;
import nl.oblano.atm.editor.field.PlaceField;
import nl.oblano.atm.editor.field.SourceEventGroup;
import nl.oblano.atm.editor.field.StreetField;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.atm.text.FactTypeText;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Dialog for editing a fact.
 */
public final class FactDialog extends AtmDialog {

    private final FactPanel factPanel;
    /**
     * Set by editFact and replaced only when saveData accepts the panel's fact. A rejected save
     * therefore leaves the fact passed to editFact in place.
     */
    private Fact fact;
    /**
     * Set when a material file was moved, copied or removed while the dialog was shown; those
     * file steps are not undone by a cancel.
     */
    private boolean materialChanged;
    /**
     * Any property change on the document's materials sets the flag. The listener is attached only
     * while the dialog is visible.
     */
    private final PropertyChangeListener materialListener = e -> materialChanged = true;

    public FactDialog(final MainWindow mainWindow) {
        this(mainWindow, true);
    }

    /**
     * When read-only, the cancel button is relabelled Close and is the only button, so saveData
     * cannot be reached from the button bar.
     */
    public FactDialog(final MainWindow mainWindow, final boolean editable) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|Fact"));
        setResizable(true);
        factPanel = new FactPanel(mainWindow);
        factPanel.setEditable(editable);
        final ButtonPanel buttonBar;
        if(editable) {
            setCancelText(Literals.literal("Button|Cancel"));
            buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        } else {
            setCancelText(Literals.literal("Button|Close"));
            buttonBar = new ButtonPanel(getCancelButton());
        }
        add(factPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        setManualItem(ActionType.FACTS.getManualItem());
    }

    @Override
    public String getStorageKey() {
        // A fixed string, so every FactDialog instance reports the same key.
        return "FactDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        // Editing is turned off on show and back on when hidden. The listener is attached before
        // super.setVisible, so a material change made while the dialog is open is always recorded.
        // If there is no document, no listener is attached and the flag stays false.
        getApp().setEditingEnabled(!visible);
        if(getApp().getDocument() != null) {
            if(visible) {
                // Cleared on each showing, so the cancel warning covers only changes made during
                // this showing.
                materialChanged = false;
                getApp().getDocument().getMaterials().addPropertyChangeListener(materialListener);
            } else {
                getApp().getDocument().getMaterials().removePropertyChangeListener(materialListener);
            }
        }
        super.setVisible(visible);
    }

    @Override
    public void pack() {
        // The minimum is first lowered to the base dialog size so pack can shrink the dialog after
        // a switch to a smaller input panel. The packed size then becomes the new minimum, so the
        // user cannot shrink it below its content.
        setMinimumSize(ButtonIcons.dialogSize);
        super.pack();
        setMinimumSize(getSize());
    }

    public void editFact(final Fact f) {
        editFact(f, 1);
    }

    public void editFact(final Fact f, final int eventType) {
        fact = f;
        // An f of null makes setFact only reset the fields, so the dialog opens with empty inputs
        // of the currently selected type.
        factPanel.setFact(f, eventType);
        setVisible(true);
    }

    public Fact getFact() {
        return fact;
    }

    protected boolean isApplyAvailable() {
        return false;
    }

    @Override
    protected void saveData() {
        // Each check below shows a warning and returns without hiding, so the dialog stays open
        // and the fact field keeps its previous value. The checks run in order: period, category,
        // then data.
        final Fact f = factPanel.getFact();
        // buildPeriod only yields a RANGE period when both dates are set and differ, so this check
        // applies only then.
        if(f.hasPeriod() && f.getPeriod().getType() == Period.Type.RANGE && !f.getPeriod().isValid(true)) {
            MessageDialogs.showWarning(
                    this,
                    Literals.literal("Msg|StartDateAfterEndDate"));
            return;
        }
        // A MISCELLANEOUS fact needs a category that is non-empty and accepted by
        // Fact.isValidCategory. Other types skip both checks.
        if(f.getType() == Fact.Type.MISCELLANEOUS) {
            if(f.getCategory() == null || f.getCategory().isEmpty()) {
                MessageDialogs.showWarning(
                        this,
                        new MessageKey(
                                "Msg|NotSpecified",
                                Literals.literal("Field|Category")));
                return;
            }
            if(!Fact.isValidCategory(f.getCategory())) {
                MessageDialogs.showWarning(
                        this,
                        new MessageKey(
                                "CheckInfo|CategoryInvalid",
                                f.getCategory()));
                return;
            }
        }
        // An empty fact is rejected unless it is MISCELLANEOUS and has a source whose type is not
        // TEXT. For example, a miscellaneous fact with an empty note passes when it has a non-TEXT
        // source. With a TEXT source, or no source, it fails.
        if(!f.containsData() && (f.getType() != Fact.Type.MISCELLANEOUS || !f.hasSource() ||
                f.getSource().getType() == Source.DataType.TEXT)) {
            MessageDialogs.showWarning(this, Literals.literal("Msg|NoDataSpecified"));
            return;
        }
        // The fact is stored only after every check passes. setVisible(false) then detaches the
        // material listener and turns editing back on.
        fact = f;
        PanelManager.initialize(factPanel);
        setVisible(false);
    }

    @Override
    protected void cancel() {
        // The warning appears before the base cancel handling runs.
        if(materialChanged) {
            MessageDialogs.showWarning(this, Literals.literal("Msg|MaterialChangeUndone"));
        }
        super.cancel();
    }


    // Private classes

    private static class FactPanel extends BorderedPanel {

        /**
         * Preferred size of the scroll pane wrapped around the note field.
         */
        private static final Dimension DEFAULT_SIZE = new Dimension(450, 200);
        /**
         * Used at construction, by reset, and when a loaded fact has no period.
         */
        private static final Period.Type DEFAULT_PERIOD_TYPE = Period.Type.RANGE;

        private final MainWindow mainWindow;

        /**
         * Holds one FactTypeText per Fact.Type. Its selection drives the category box, the input
         * panel and which field gets focus.
         */
        private final JComboBox<FactTypeText> typeBox;
        private final JComboBox<String> categoryBox;
        private final JComboBox<Period.Type> periodTypeBox;
        private final DateField startDateField;
        private final DateField endDateField;
        /**
         * Visible only for RANGE, together with the end date field.
         */
        private final JLabel dashLabel = new JLabel("-");
        private final FactField dataField;
        private final AddressPanel addressPanel;
        private final Note noteField;
        private final JScrollPane noteScrollPane;
        private final SourceEventGroup sourceField;
        /**
         * Both rows are fields because showInputPanel removes everything and adds them again each
         * time the input panel changes.
         */
        private final TooltipPanel typeRow;
        private final TooltipPanel sourceRow;

        /**
         * Holds the same objects that typeBox holds, so findTypeItem returns an instance the combo
         * box contains and setSelectedItem can match it.
         */
        private final List<FactTypeText> factTypes;

        FactPanel(final MainWindow mainWindow) {
            this.mainWindow = mainWindow;
            factTypes = new ArrayList<>();
            // The enum constant order sets the order of the list. The maximum row count equals the
            // number of types, so the drop-down list shows every type without scrolling.
            for(final Fact.Type factType: Fact.Type.class.getEnumConstants()) {
                factTypes.add(new FactTypeText(factType));
            }
            typeBox = new JComboBox<>(factTypes.toArray(new FactTypeText[0]));
            typeBox.setMaximumRowCount(factTypes.size());
            typeBox.addActionListener(new TypeChangeListener());
            categoryBox = new JComboBox<>();
            // While it is empty, the category box is given the type box's width. updateCategoryBox
            // changes this once categories exist.
            categoryBox.setPreferredSize(typeBox.getPreferredSize());
            periodTypeBox = new JComboBox<>(Period.Type.class.getEnumConstants());
            periodTypeBox.setRenderer(new EnumComboBoxRenderer());
            periodTypeBox.addActionListener(new PeriodChangeListener());
            startDateField = new DateField(mainWindow);
            endDateField = new DateField(mainWindow);
            dataField = new FactField(mainWindow);
            addressPanel = new AddressPanel(mainWindow);
            noteField = new Note(mainWindow);
            noteScrollPane = Borders.wrapInScrollPane(noteField, DEFAULT_SIZE);
            sourceField = new SourceEventGroup(mainWindow, EventType.FACT);
            sourceField.getReferenceField().setColumns(50);

            // Build period row

            final TooltipPanel periodRow = new TooltipPanel(
                    new MigLayout(
                            "insets 0, gapx 5!",
                            "[grow][pref][grow]"));
            periodRow.add(startDateField, "growx, pushx");
            periodRow.add(dashLabel);
            periodRow.add(endDateField, "growx, pushx");

            // Build type row

            typeRow = new TooltipPanel(
                    new MigLayout(
                            "insets 0, gapx 10!",
                            "[pref][pref][grow][pref][grow]"));
            typeRow.add(typeBox);
            typeRow.add(new ValueLabel(Literals.literal("Field|Category")), "gapbefore 10");
            typeRow.add(categoryBox, "growx, pushx");
            typeRow.add(periodTypeBox, "gapbefore 10");
            typeRow.add(periodRow, "growx, pushx");

            // Build source row

            sourceRow = new TooltipPanel(
                    new MigLayout(
                            "insets 0, gapx 5!",
                            "[pref][grow][pref][pref]"));
            sourceRow.add(new ValueLabel(Literals.literal("Field|Source")));
            sourceRow.add(sourceField.getReferenceField(), "gapbefore 5, growx, pushx");
            sourceRow.add(sourceField.getEnterField());
            sourceRow.add(sourceField.getViewField());

            // Build panel

            setLayout(new MigLayout("insets 0, flowy", "[grow]"));
            // During construction the panel is not yet inside a FactDialog, so showInputPanel does
            // not pack here.
            showInputPanel(dataField);

            // Set default values

            typeBox.setSelectedItem(findTypeItem(Fact.Type.OCCUPATION));
            periodTypeBox.setSelectedItem(DEFAULT_PERIOD_TYPE);
            updateCategoryBox();
            updatePeriodFields();
        }

        @Override
        public void updateUI() {
            // typeBox is still null when updateUI runs before this constructor has assigned it,
            // for example from a Swing superclass constructor; the sizing is skipped in that case.
            // The category box may grow to three times the type box width: a type box 120 pixels
            // wide caps it at 360.
            if(typeBox != null) {
                typeBox.setMinimumSize(typeBox.getPreferredSize());
                final Dimension d = typeBox.getPreferredSize();
                categoryBox.setMinimumSize(d);
                categoryBox.setMaximumSize(new Dimension(3 * d.width, d.height));
                periodTypeBox.setMinimumSize(periodTypeBox.getPreferredSize());
            }
            super.updateUI();
        }

        /**
         * The category settings made here are overwritten by the next updateCategoryBox. That
         * method enables the box only for MISCELLANEOUS when typeBox is enabled. For the source,
         * only the enter field is disabled; the reference and view fields are not changed here.
         */
        public void setEditable(final boolean editable) {
            typeBox.setEnabled(editable);
            categoryBox.setEnabled(editable);
            categoryBox.setEditable(editable);
            periodTypeBox.setEnabled(editable);
            startDateField.setEditable(editable);
            endDateField.setEditable(editable);
            dataField.setEditable(editable);
            addressPanel.setEditable(editable);
            noteField.setEditable(editable);
            sourceField.getEnterField().setEnabled(editable);
        }

        /**
         * The selected fact type is kept. updateCategoryBox then rebuilds the category list and
         * shows the input panel for that type.
         */
        public void reset() {
            dataField.reset();
            noteField.reset();
            addressPanel.reset();
            periodTypeBox.setSelectedItem(DEFAULT_PERIOD_TYPE);
            startDateField.reset();
            endDateField.reset();
            sourceField.clearSource();
            updateCategoryBox();
        }

        /**
         * Returns a fact from the current settings.
         *
         * @return a fact
         */
        public Fact getFact() {
            Fact f;
            // Only one of the three inputs is read, depending on the selected type. The other
            // inputs are ignored even if they hold text.
            final Fact.Type type = ((FactTypeText)typeBox.getSelectedItem()).getType();
            switch(type) {
                case MISCELLANEOUS:
                    // The category can be null when the list is empty and nothing has been typed.
                    // saveData rejects that case.
                    f = new Fact((String)categoryBox.getSelectedItem(), noteField.getNote());
                    break;
                case ADDRESS:
                    f = new Fact(addressPanel.getAddress());
                    break;
                default:
                    f = new Fact(type, dataField.getNormalizedValue());
                    break;
            }
            // Null when the date fields that the period type uses are empty.
            f.setPeriod(buildPeriod());
            f.setSource(sourceField.getSource());
            return f;
        }

        /**
         * Display the given fact in the gui.
         *
         * @param f a fact
         */
        public void setFact(final Fact f, final int eventType) {
            // Resetting first keeps values from a previously shown fact out of this one.
            reset();
            if(f == null) return;
            // If the type changes, the listener swaps the panel and refreshes the category list
            // before the category is selected below. If the type stays the same, reset has already
            // refreshed them.
            typeBox.setSelectedItem(findTypeItem(f.getType()));
            if(f.getType() == Fact.Type.MISCELLANEOUS) {
                categoryBox.setSelectedItem(f.getCategory());
                noteField.setNote(f.getNote());
            } else if(f.getType() == Fact.Type.ADDRESS) {
                addressPanel.setAddress(f.getAddress());
            } else {
                dataField.setFactType(f.getType());
                dataField.setValue(f.getData());
            }
            if(f.hasPeriod()) {
                periodTypeBox.setSelectedItem(f.getPeriod().getType());
                // A non-RANGE period shows its single date in the start field. The end field stays
                // empty from reset and is hidden by the period listener.
                if(f.getPeriod().getType() == Period.Type.RANGE) {
                    startDateField.setDate(f.getPeriod().getStart());
                    endDateField.setDate(f.getPeriod().getEnd());
                } else {
                    startDateField.setDate(f.getPeriod().getDate());
                }
            } else {
                // With no period, the type falls back to RANGE and both date fields are cleared.
                periodTypeBox.setSelectedItem(DEFAULT_PERIOD_TYPE);
                startDateField.setDate((QualifiedDate)null);
                endDateField.setDate((QualifiedDate)null);
            }
            sourceField.linkSource(f.getSource());
            focusValueField();
        }

        /**
         * Rebuilds the category list from the CATEGORY field values and keeps the previous choice
         * if it is still listed. For example, if "X" was selected and the rebuilt list contains
         * "X", it stays selected. Otherwise the combo box model selects the first category added.
         */
        private void updateCategoryBox() {
            final Fact.Type type = ((FactTypeText)typeBox.getSelectedItem()).getType();
            final String oldCategory = (String)categoryBox.getSelectedItem();
            categoryBox.removeAllItems();
            // Category input is only possible for MISCELLANEOUS facts and only when the type box
            // is enabled, so a read-only dialog never lets the user type a category.
            categoryBox.setEnabled(type == Fact.Type.MISCELLANEOUS && typeBox.isEnabled());
            categoryBox.setEditable(type == Fact.Type.MISCELLANEOUS && typeBox.isEnabled());
            JComponent panel;
            if(type == Fact.Type.MISCELLANEOUS) {
                panel = noteScrollPane;
                for(String category: mainWindow.getFileHandler().getFieldValues().getFieldValues(FieldType.CATEGORY)) {
                    categoryBox.addItem(category);
                    if(oldCategory != null && oldCategory.equals(category)) {
                        categoryBox.setSelectedItem(category);
                    }
                }
                // With no categories, the box keeps the type box width. Otherwise a null preferred
                // size lets it size itself to its items.
                if(categoryBox.getItemCount() == 0) {
                    categoryBox.setPreferredSize(typeBox.getPreferredSize());
                } else {
                    categoryBox.setPreferredSize(null);
                }
            } else if(type == Fact.Type.ADDRESS) {
                panel = addressPanel;
            } else {
                panel = dataField;
                dataField.setFactType(type);
            }
            showInputPanel(panel);
            focusValueField();
        }

        private void focusValueField() {
            final Fact.Type type = ((FactTypeText)typeBox.getSelectedItem()).getType();
            if(type == Fact.Type.MISCELLANEOUS) {
                noteField.requestFocusInWindow();
            } else if(type == Fact.Type.ADDRESS) {
                addressPanel.focusStreetField();
            } else {
                dataField.requestFocusInWindow();
            }
        }

        /**
         * The whole panel is rebuilt as type row, input panel, source row. Only the note area
         * grows in both directions; the other inputs grow only horizontally.
         */
        private void showInputPanel(final Component panel) {
            final String constraints;
            if(panel == noteScrollPane) {
                constraints = "grow, push";
            } else {
                constraints = "growx, pushx";
            }
            removeAll();
            add(typeRow, "growx, pushx");
            add(panel, constraints);
            add(sourceRow, "growx, pushx");
            // The dialog is packed so its size fits the newly shown input. This is skipped while
            // the panel has not been added to a FactDialog yet.
            final Component c = getTopLevelAncestor();
            if(c instanceof FactDialog) {
                ((FactDialog)c).pack();
            }
        }

        /**
         * Changing away from RANGE only hides the end field and keeps its value. buildPeriod
         * ignores that value except in its null check.
         */
        private void updatePeriodFields() {
            final Period.Type type = (Period.Type)periodTypeBox.getSelectedItem();
            dashLabel.setVisible(type == Period.Type.RANGE);
            endDateField.setVisible(type == Period.Type.RANGE);
            repaint();
        }

        /**
         * Empty start and end give no period. For RANGE, equal dates become DATE, a start alone
         * becomes START and an end alone becomes END. Other types use only the start date, and
         * give no period without it.
         */
        private Period buildPeriod() {
            final QualifiedDate startDate = startDateField.getDate();
            final QualifiedDate endDate = endDateField.getDate();
            if(startDate == null && endDate == null) {
                return null;
            }
            final Period.Type type = (Period.Type)periodTypeBox.getSelectedItem();
            if(type == Period.Type.RANGE) {
                if(startDate != null && endDate != null) {
                    // Equal start and end dates collapse to a single-date period. For example, a
                    // start and end on the same day give a DATE period, not a RANGE.
                    if(startDate.equals(endDate)) {
                        return new Period(Period.Type.DATE, startDate);
                    } else {
                        return new Period(type, startDate, endDate);
                    }
                } else if(startDate != null) {
                    return new Period(Period.Type.START, startDate);
                } else {
                    return new Period(Period.Type.END, endDate);
                }
            } else {
                // Here any value left in the hidden end field is ignored.
                return startDate == null ? null : new Period(type, startDate);
            }
        }

        /**
         * Returns null when no item has the given type.
         */
        private FactTypeText findTypeItem(final Fact.Type type) {
            for(final FactTypeText factType: factTypes) {
                if(factType.getType() == type) {
                    return factType;
                }
            }
            return null;
        }


        // Private classes

        private class TypeChangeListener implements ActionListener {
            /**
             * Fires on user selection and on programmatic setSelectedItem calls that change the
             * selection, such as the one in setFact.
             */
            @Override
            public void actionPerformed(final ActionEvent e) {
                updateCategoryBox();
            }
        }

        private class PeriodChangeListener implements ActionListener {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updatePeriodFields();
            }
        }
    }

    /**
     * Shows a street, place and country field in a two-column grid of label and field. They map to
     * the Place name, region and country.
     */
    private static class AddressPanel extends BorderedPanel {

        private final StreetField streetField;
        private final PlaceField placeField;
        private final CountryField countryField;

        AddressPanel(final MainWindow mainWindow) {
            final ValueLabel streetLabel = new ValueLabel(Literals.literal("Field|Street"));
            streetField = new StreetField(mainWindow);
            final ValueLabel placeLabel = new ValueLabel(Literals.literal("Field|Place"));
            placeField = new PlaceField(mainWindow);
            final ValueLabel countryLabel = new ValueLabel(Literals.literal("Field|Country"));
            countryField = new CountryField(mainWindow);
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
            add(streetLabel);
            add(streetField, "growx, pushx");
            add(placeLabel);
            add(placeField, "growx, pushx");
            add(countryLabel);
            add(countryField, "growx, pushx");
        }

        public void setEditable(final boolean editable) {
            streetField.setEditable(editable);
            placeField.setEditable(editable);
            countryField.setEditable(editable);
        }

        public void reset() {
            streetField.reset();
            placeField.reset();
            countryField.reset();
        }

        public void focusStreetField() {
            streetField.requestFocusInWindow();
        }

        /**
         * Builds a new Place on each call from the fields' normalized values.
         */
        public Place getAddress() {
            final Place p = new Place();
            p.setName(streetField.getNormalizedValue());
            p.setRegion(placeField.getNormalizedValue());
            p.setCountry(countryField.getNormalizedValue());
            return p;
        }

        /**
         * p is dereferenced, so a null address fails here.
         */
        public void setAddress(final Place p) {
            streetField.setValue(p.getName());
            placeField.setValue(p.getRegion());
            countryField.setValue(p.getCountry());
        }

    }

}
