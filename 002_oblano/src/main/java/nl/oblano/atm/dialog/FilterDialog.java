/*
 * Lets the user edit the person list's filter in a non-modal dialog and applies it to the list
 * window's table. Each time the dialog is shown, setVisible copies the table's current
 * PersonFilter into the panel. On OK, saveData builds a new PersonFilter and hands it to the
 * table. Each criterion is a checkbox paired with an input: surname, birth place and death place
 * take text filters, and birth and death years take ranges. An unchecked box gives null for its
 * criterion and disables its input. A year range with a larger start than end raises AppException,
 * which leaves the table's filter unchanged and keeps the dialog open.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.widgets.TextFilterPanel;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.YearRange;
import nl.oblano.atm.personlist.PersonListWindow;
import nl.oblano.atm.person.list.PersonFilter;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

public class FilterDialog extends AppDialog {
    
    /**
     * Created once and reused across showings, so setVisible must refresh it from the table each
     * time.
     */
    private final FilterPanel filterPanel;
    
    
    public FilterDialog(final PersonListWindow parent) {
        
        super(parent);
        
        setDialogTitle(Literals.literal("Title|Filter"));
        
        // Non-modal: the list window stays usable while the dialog is open, and nothing reaches
        // the table until OK.
        setModal(false);
        
        filterPanel = new FilterPanel(parent);
        
        ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        
        this.add(filterPanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        this.pack();
        
        // The packed size becomes the floor, so the user can enlarge the dialog but never shrink
        // it below the layout's preferred size.
        this.setMinimumSize(this.getSize());
        setOkText(ActionType.PERSON_LIST_FILTER.getLabel());
        
    }
    
    
    /**
     * Narrows the application to the PersonListWindow the constructor takes, so the table and its
     * person filter can be reached.
     */
    public PersonListWindow getApplication() {
        return (PersonListWindow)super.getApplication();
    }
    
    
    @Override
    public void setVisible(final boolean visible) {
        // Reloading on every show drops edits left from an earlier cancel and shows the filter the
        // table actually uses.
        if(visible) {
            filterPanel.setFilter(getApplication().getTable().getPersonFilter());
        }
        super.setVisible(visible);
    }
    
    
    @Override
    protected void saveData() {
        try {
            // If createFilter throws, setPersonFilter is never reached, so the table keeps its old
            // filter and the dialog stays visible with the error shown.
            getApplication().getTable().setPersonFilter(filterPanel.createFilter());
            this.setVisible(false);
        } catch(AppException e) {
            MessageDialogs.showException(this, e);
        }
    }
    
    
    public MainWindow updateTitle() {
        return getApplication();
    }
    
    
    /**
     * Two-column grid: a checkbox at preferred width on the left and its input growing on the
     * right, one criterion per row.
     */
    private class FilterPanel extends BorderedPanel {
        
        private final TextFilterInput surnameFilter;
        private final TextFilterInput birthPlaceFilter;
        private final TextFilterInput deathPlaceFilter;
        private final YearFilterInput birthYearFilter;
        private final YearFilterInput deathYearFilter;
        
        
        /**
         * Text inputs take the parent window, which TextFilterPanel needs. The year inputs are
         * plain integer fields and do not.
         */
        FilterPanel(final PersonListWindow parent) {
            
            surnameFilter = new TextFilterInput(parent, Literals.literal("Field|Surname"));
            
            birthPlaceFilter = new TextFilterInput(parent, Literals.literal("Field|Birth|Place"));
            
            deathPlaceFilter = new TextFilterInput(parent, Literals.literal("Field|Death|Place"));
            
            birthYearFilter = new YearFilterInput(Literals.literal("Field|Birth|Year"));
            
            deathYearFilter = new YearFilterInput(Literals.literal("Field|Death|Year"));
            
            // Layout
            this.setLayout(new MigLayout("insets 0, gapx 15!, gapy 8!", "[pref][grow]"));
            this.add(surnameFilter.getCheckBox(), "aligny top");
            this.add(surnameFilter.getField(), "growx, wrap");
            this.add(birthPlaceFilter.getCheckBox(), "aligny top");
            this.add(birthPlaceFilter.getField(), "growx, wrap");
            this.add(deathPlaceFilter.getCheckBox(), "aligny top");
            this.add(deathPlaceFilter.getField(), "growx, wrap");
            this.add(birthYearFilter.getCheckBox(), "aligny top");
            this.add(birthYearFilter.getIntervalPanel(), "growx, wrap");
            this.add(deathYearFilter.getCheckBox(), "aligny top");
            this.add(deathYearFilter.getIntervalPanel(), "growx, wrap");
            
        }
        
        
        /**
         * Unchecked criteria come back as null. The first AppException from any input propagates,
         * so no partly built filter is ever returned.
         */
        private PersonFilter createFilter() throws AppException {
            final PersonFilter filter = new PersonFilter();
            filter.setNameFilter(surnameFilter.getFilter());
            filter.setStartPlaceFilter(birthPlaceFilter.getFilter());
            filter.setEndPlaceFilter(deathPlaceFilter.getFilter());
            filter.setStartYearFilter(birthYearFilter.getInterval());
            filter.setEndYearFilter(deathYearFilter.getInterval());
            return filter;
        }
        
        
        /**
         * The filter itself must not be null, because its getters are called directly. Each null
         * criterion unchecks its box and disables its input.
         */
        private void setFilter(final PersonFilter filter) {
            surnameFilter.setFilter(filter.getNameFilter());
            birthPlaceFilter.setFilter(filter.getStartPlaceFilter());
            deathPlaceFilter.setFilter(filter.getEndPlaceFilter());
            birthYearFilter.setInterval(filter.getStartYearFilter());
            deathYearFilter.setInterval(filter.getEndYearFilter());
        }
        
    }
    
    
    /**
     * The checkbox decides both whether the criterion is used and whether the panel can be edited.
     * Both start off, unchecked and disabled.
     */
    private static class TextFilterInput {
        
        private final ValueCheckBox checkBox;
        private final TextFilterPanel field;
        
        
        public TextFilterInput(final PersonListWindow parent, final Translatable text) {
            this.checkBox = new ValueCheckBox(text);
            this.checkBox.addActionListener(new TextToggleListener());
            this.field = new TextFilterPanel(parent);
            this.field.setEnabled(false);
        }
        
        public ValueCheckBox getCheckBox() {
            return checkBox;
        }
        
        
        public TextFilterPanel getField() {
            return field;
        }
        
        
        /**
         * Text typed into the panel is ignored while the box is unchecked. Only a checked box
         * passes on the panel's filter, including any AppException it raises.
         */
        public TextFilter getFilter() throws AppException {
            if(checkBox.isSelected()) {
                return field.getFilter();
            }
            return null;
        }
        
        
        public void setFilter(TextFilter filter) {
            // The box is checked exactly when a filter is given.
            checkBox.setSelected(filter != null);
            // The field receives the filter even when it is null.
            field.setFilter(filter);
            // The enabled state is set explicitly here so that it always matches the box after a
            // programmatic update.
            field.setEnabled(checkBox.isSelected());
        }
        
        
        /**
         * Keeps the field's enabled state in step with user clicks on the box. Text in a disabled
         * field is kept, so checking the box again restores it.
         */
        private class TextToggleListener implements ActionListener {
            @Override
            public void actionPerformed(final ActionEvent e) {
                field.setEnabled(checkBox.isSelected());
            }
        }
        
    }
    
    
    /**
     * Same pairing as TextFilterInput, but the checkbox controls a from/to year panel instead of a
     * text filter.
     */
    private static class YearFilterInput {
        
        private final ValueCheckBox checkBox;
        private final YearIntervalPanel intervalPanel;
        
        
        public YearFilterInput(final Translatable text) {
            this.checkBox = new ValueCheckBox(text);
            this.checkBox.addActionListener(new YearToggleListener());
            this.intervalPanel = new YearIntervalPanel();
            this.intervalPanel.setEnabled(false);
        }
        
        public ValueCheckBox getCheckBox() {
            return checkBox;
        }
        
        
        public YearIntervalPanel getIntervalPanel() {
            return intervalPanel;
        }
        
        
        /**
         * A checked box can still give null, because the interval panel returns null when both
         * year fields are empty, so no year restriction applies.
         */
        public YearRange getInterval() throws AppException {
            if(checkBox.isSelected()) {
                return intervalPanel.getInterval();
            }
            return null;
        }
        
        
        public void setInterval(YearRange interval) {
            // The box is checked exactly when a range is given. The panel is then cleared or
            // filled, and enabled to match the box.
            checkBox.setSelected(interval != null);
            intervalPanel.setInterval(interval);
            intervalPanel.setEnabled(checkBox.isSelected());
        }
        
        
        /**
         * Enables or disables both year fields when the user toggles the box.
         */
        private class YearToggleListener implements ActionListener {
            @Override
            public void actionPerformed(final ActionEvent e) {
                intervalPanel.setEnabled(checkBox.isSelected());
            }
        }
        
    }
    
    
    /**
     * Two integer fields, each 8 columns wide, separated by a dash label. Either end may be left
     * empty to give an open range.
     */
    private static class YearIntervalPanel extends TooltipPanel {
        
        private final IntegerField fromField;
        private final IntegerField toField;
        
        
        YearIntervalPanel() {
            
            this.fromField = new IntegerField(8);
            this.fromField.setPlainFormat(true);
            this.toField = new IntegerField(8);
            this.toField.setPlainFormat(true);
            
            // Layout
            this.setLayout(new MigLayout("insets 0, gapx 10!", "[pref][pref][pref]"));
            this.add(fromField);
            this.add(new JLabel("-")); // NON-NLS
            this.add(toField);
            
        }
        
        
        /**
         * Only the two fields change state. The panel's own enabled flag is left as it is, since
         * super is not called.
         */
        @Override
        public void setEnabled(final boolean flag) {
            fromField.setEnabled(flag);
            toField.setEnabled(flag);
        }
        
        
        /**
         * An empty field means an open end. For example, "1800" and "" give YearRange(1800, null),
         * while 1850 and 1850 pass because compareTo returns 0. 1900 and 1850 throw
         * InvalidInterval with both numbers, and two empty fields give null.
         */
        public YearRange getInterval() throws AppException {
            
            Integer from = null;
            if(!fromField.getText().isEmpty()) {
                from = fromField.getValue();
            }
            
            Integer to = null;
            if(!toField.getText().isEmpty()) {
                to = toField.getValue();
            }
            
            if(from != null || to != null) {
                // The order check applies only when both ends are present, since an open end
                // cannot be out of order.
                if(from != null && to != null) {
                    if(from.compareTo(to) > 0) {
                        throw new AppException(new MessageKey("Msg|InvalidInterval", from, to));
                    }
                }
                return new YearRange(from, to);
            }
            
            return null;
            
        }
        
        
        public void setInterval(final YearRange interval) {
            if(interval == null) {
                // The cast selects the setValue overload that takes a Number, which clears the
                // field.
                fromField.setValue((Number)null);
                toField.setValue((Number)null);
            } else {
                fromField.setValue(interval.getStart());
                toField.setValue(interval.getEnd());
            }
        }
        
    }
    
}
