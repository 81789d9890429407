package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import nl.oblano.application.action.CutValuesAction;
import nl.oblano.application.action.PasteValuesAction;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.TableCopyAction;
import nl.oblano.application.actions.WindowAction;
import nl.oblano.application.data.AppSettings;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.ListTableModel;
import nl.oblano.application.table.RecordCountLabel;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.check.tabs.EmptyMenuCheckPopupFactory;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;

/**
 * Dialog for maintaining the values per field.
 */
public final class FieldMaintenanceDialog extends AtmDialog {

    /* The minimum size of the dialog. */
    private static final Dimension minimumSize = new Dimension(800, 500);

    /* The maintenance panel. */
    private final FieldMaintenancePanel fieldPanel;


    /**
     * Creates a new dialog for maintaining the values per field.
     *
     * @param application the application
     */
    @SuppressWarnings("ThisEscapedInObjectConstruction")
    public FieldMaintenanceDialog(final MainWindow application) {
        super(application);
        setDialogTitle(Literals.literal("Title|MaintenancePerField"));
        setResizable(true);

        setMinimumSize(minimumSize);

        // Non-modal, so the main window stays usable while this dialog is open. For that reason
        // the toolbar offers an explicit refresh.
        setModal(false);

        fieldPanel = new FieldMaintenancePanel(application);

        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getCancelButton());

        add(fieldPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getStorageKey() {
        return "FieldMaintenanceDialog";
    }

    @Override
    public void setVisible(final boolean mode) {
        if (mode) {
            // Values are re-read on every opening, since the data may have changed while the
            // dialog was hidden.
            fieldPanel.refreshValues();
        }
        super.setVisible(mode);
    }

    /**
     * Shows the dialog for the specified field and value.
     *
     * @param fieldType  the field type
     * @param fieldValue the field value
     */
    public void showField(final FieldType fieldType, final String fieldValue) {
        fieldPanel.selectField(fieldType, fieldValue);
        // selectField already refreshes the values, so the overridden setVisible is bypassed to
        // avoid a second refresh.
        super.setVisible(true);
    }


    /**
     * The panel with the field maintenance components.
     */
    private class FieldMaintenancePanel extends TooltipPanel {

        /* Combobox for the field type. */
        private final JComboBox<FieldTypeItem> typeComboBox;

        /* Table with the values of the field. */
        private final ValueTable valueTable;

        /* Table with the matching persons of the selected field value. */
        private final RecordTable<PersonRow> matchingPersonsTable;

        /* Model with the matching persons of the selected field value. */
        private EmptyMenuCheckPopupFactory matchingPersonsModel;

        /* Toolbar with actions for this screen. */
        private final FieldToolBar toolBar;

        /* List with the field types. */
        private final List<FieldTypeItem> fieldTypeItems;

        /* The application. */
        private final MainWindow application;

        /* The service for accessing the field values. */
        private final nl.oblano.atm.filter.FieldValues service;

        /* The dialog for editing the field. */
        private TextModifyDialog editDialog;

        /* The current field type. */
        private FieldType fieldType;

        /* The current field value. */
        private String fieldValue;

        /* Indicates if this dialog is updating its user interface. */
        private boolean updating;

        /* The language of the field type labels. */
        private Locale locale;

        /* The dialog holding this panel. */
        private final FieldMaintenanceDialog dialog;


        /**
         * Creates a new panel with the field maintenance components.
         *
         * @param application the application
         */
        @SuppressWarnings("OverridableMethodCallInConstructor")
        FieldMaintenancePanel(final MainWindow application) {
            super();

            this.dialog = FieldMaintenanceDialog.this;
            this.application = application;
            this.service = application.getFileHandler().getFieldValues();

            fieldTypeItems = new ArrayList<>();
            for (final FieldType fieldType : FieldType.class.getEnumConstants()) {
                fieldTypeItems.add(new FieldTypeItem(fieldType));
            }
            // Sorted by the natural ordering of the items. updateUI sorts again when the locale
            // changes, since the order of the labels depends on it.
            fieldTypeItems.sort(null);
            // The locale of this sort is remembered so updateUI can detect a change.
            locale = AppSettings.getInstance().getLocale();

            // matchingPersonsModel is still null here, so this call creates the model with its
            // columns, which must exist before the persons table is built on it.
            matchingPersonsModel = findPersons(FieldType.PROPERTY, "");

            typeComboBox = new JComboBox<>(fieldTypeItems.toArray(new FieldTypeItem[0]));
            // The maximum row count equals the item count, so the whole list shows without
            // scrolling.
            typeComboBox.setMaximumRowCount(fieldTypeItems.size());
            typeComboBox.addActionListener(new FieldTypeChangeListener());

            valueTable = new ValueTable(this);
            final ValueMouseListener valueMouseListener = new ValueMouseListener(this);
            valueTable.addMouseListener(valueMouseListener);
            final JScrollPane valueScrollPane = Borders.wrapInScrollPane(valueTable);
            valueScrollPane.setBorder(Borders.getInsetBorder());
            final RecordCountLabel valueInfoBar = new RecordCountLabel(valueTable);

            matchingPersonsTable = new RecordTable<>(application, matchingPersonsModel);
            final JScrollPane matchingPersonsScrollPane = Borders.wrapInScrollPane(matchingPersonsTable);
            matchingPersonsScrollPane.setBorder(Borders.getInsetBorder());
            final RecordCountLabel matchingInfoBar = new RecordCountLabel(matchingPersonsTable);

            toolBar = new FieldToolBar(application, this, valueTable, typeComboBox);

            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(toolBar.getShowPersonsAction());
            popupMenu.add(toolBar.getEditAction());
            PopupMenuRegistry.getInstance().register(popupMenu);
            valueMouseListener.setPopupMenu(popupMenu);

            final TooltipPanel valuesPanel = new TooltipPanel();
            valuesPanel.add(valueScrollPane, BorderLayout.CENTER);
            valuesPanel.add(valueInfoBar, BorderLayout.SOUTH);

            final TooltipPanel matchingPersonsPanel = new TooltipPanel();
            matchingPersonsPanel.add(matchingPersonsScrollPane, BorderLayout.CENTER);
            matchingPersonsPanel.add(matchingInfoBar, BorderLayout.SOUTH);

            setLayout(new BorderLayout(0, 0));

            add(toolBar, BorderLayout.NORTH);
            add(new HorizontalSplitPane(valuesPanel, matchingPersonsPanel), BorderLayout.CENTER);
        }

        /**
         * Sorts the field types when the locale has changed.
         */
        @Override
        public void updateUI() {
            super.updateUI();
            if (fieldTypeItems != null) { // Need null check because this method is called by super constructor
                // The assignment inside equals stores the new locale while comparing it with the
                // old one, so a second call finds them equal and does nothing.
                if (!locale.equals(locale = AppSettings.getInstance().getLocale())) {
                    // Suppresses FieldTypeChangeListener while the items are removed and re-added;
                    // otherwise every intermediate selection would trigger refreshValues.
                    updating = true;
                    fieldTypeItems.sort(null);
                    locale = AppSettings.getInstance().getLocale();
                    final FieldTypeItem fieldTypeItem = (FieldTypeItem)typeComboBox.getSelectedItem();
                    typeComboBox.removeAllItems();
                    for (final FieldTypeItem item : fieldTypeItems) {
                        typeComboBox.addItem(item);
                    }
                    // If nothing was selected, the first item is chosen so the combo box never
                    // ends up without a selection.
                    if (fieldTypeItem != null) {
                        typeComboBox.setSelectedItem(fieldTypeItem);
                    } else {
                        typeComboBox.setSelectedIndex(0);
                    }
                    updating = false;
                }
            }
        }

        /**
         * Selects the specified field and value.
         *
         * @param fieldType  the field type
         * @param fieldValue the field value
         */
        public void selectField(final FieldType fieldType, final String fieldValue) {
            for (final FieldTypeItem item : fieldTypeItems) {
                // If no item matches the type, the current selection is kept.
                if (item.getValue() == fieldType) {
                    typeComboBox.setSelectedItem(item);
                    break;
                }
            }
            refreshValues();
            // With a value, it is selected and its persons are loaded at once. A null value only
            // shows the values of the field.
            if (fieldValue != null) {
                valueTable.selectItem(fieldValue);
                loadValues();
                updateButtons();
            }
        }

        /**
         * Updates the value table by retrieving the values of the current field type.
         */
        public void refreshValues() {
            // The item is cast without a null check. The combo box holds one item for each
            // FieldType constant and always has a selection.
            final FieldType type = ((FieldTypeItem)typeComboBox.getSelectedItem()).getValue();
            // Both are read before setValues replaces the rows, so the earlier state can be
            // restored afterwards.
            final String selectedValue = valueTable.getSelectedItem();
            final String currentValue = this.fieldValue;

            valueTable.setItems(service.getFieldValues(type));

            // After a type change the previous value belongs to another field and nothing is
            // reselected. For the same type, a value whose persons were shown wins and its persons
            // are reloaded; otherwise only the table selection is restored.
            if (fieldType != type) {
                this.fieldType = type;
            } else if (currentValue != null) {
                valueTable.selectItem(currentValue);
                loadValues();
            } else if (selectedValue != null) {
                valueTable.selectItem(selectedValue);
            }
            updateButtons();
        }

        /**
         * Clears the selected value and the table with the matching persons.
         */
        public void clearValue() {
            fieldValue = null;
            matchingPersonsTable.clearItems();
            updateButtons();
        }

        /**
         * Updates the state of the toolbar buttons.
         */
        public void updateButtons() {
            final boolean valueSelected = valueTable.getSelectedItem() != null;
            // Editing needs a selected value and isFamilyTreeLocked returning true. ADDRESS and
            // MATERIAL values are never editable here.
            final boolean editable = valueSelected && application.isFamilyTreeLocked();
            final FieldType fieldType = ((FieldTypeItem)typeComboBox.getSelectedItem()).getValue();
            toolBar.getShowPersonsAction().setEnabled(valueSelected);
            toolBar.getEditAction().setEnabled(editable && fieldType != FieldType.ADDRESS && fieldType != FieldType.MATERIAL);
        }

        /**
         * Loads the persons that match the selected field value.
         */
        public void loadValues() {
            final FieldType fieldType = ((FieldTypeItem)typeComboBox.getSelectedItem()).getValue();
            // fieldValue records whose persons are shown; editValue and refreshValues compare
            // against it.
            fieldValue = valueTable.getSelectedItem();
            // findPersons refills the single shared model, whose rows are then handed to the
            // table.
            matchingPersonsTable.setItems(findPersons(fieldType, fieldValue).getRows());
        }

        /**
         * Shows the dialog for editing the selected field value.
         */
        public void editValue() {
            // The edit action is enabled only when a value is selected, so oldValue is expected to
            // be non-null; the equals check below relies on that.
            final String oldValue = valueTable.getSelectedItem();
            if (editDialog == null) {
                editDialog = new TextModifyDialog(dialog);
            }
            editDialog.setText(oldValue);
            editDialog.setVisible(true);
            if (editDialog.isCancelled()) {
                return;
            }
            final String newValue = editDialog.getText();
            if (oldValue.equals(newValue)) {
                return;
            }
            final FieldType fieldType = ((FieldTypeItem)typeComboBox.getSelectedItem()).getValue();
            // A new category value must pass Fact.isValidCategory. Otherwise a warning is shown
            // and nothing is replaced.
            if (fieldType == FieldType.CATEGORY && !Fact.isValidCategory(newValue)) {
                MessageDialogs.showWarning(dialog, new MessageKey("CheckInfo|CategoryInvalid", newValue));
                return;
            }
            // An empty value clears the field wherever the old value occurs, so it needs
            // confirmation.
            if (newValue.isEmpty() && !MessageDialogs.confirm(dialog, Literals.literal("Confirm|DeleteFieldContent"))) {
                return;
            }
            // Taken before the replacement, because refreshValues below can call loadValues and
            // overwrite fieldValue.
            final boolean selected = fieldValue != null && fieldValue.equals(oldValue);
            service.replaceFieldValue(fieldType, oldValue, newValue);
            refreshValues();
            // After clearing, nothing is reselected. The persons are reloaded only if the edited
            // value was the one whose persons were shown.
            if (!newValue.isEmpty()) {
                valueTable.selectItem(newValue);
                if (selected) {
                    loadValues();
                }
            }
        }

        /* Returns the model with the persons that have a value equal to the specified value. */
        private EmptyMenuCheckPopupFactory findPersons(final FieldType fieldType, final String fieldValue) {
            // One model is created on the first call with the columns Id, Name and Field. Later
            // calls only empty and refill it, so the persons table keeps the same model.
            if (matchingPersonsModel == null) {
                matchingPersonsModel = new EmptyMenuCheckPopupFactory("MatchingPersons");
                matchingPersonsModel.addColumn("Header|Id", Integer.class);
                matchingPersonsModel.addColumn("Header|Name");
                matchingPersonsModel.addColumn("Header|Field");
            } else {
                matchingPersonsModel.clearRows();
            }
            final List<PersonRow> persons = service.findFieldMatches(fieldType, fieldValue);
            for (final PersonRow person : persons) {
                matchingPersonsModel.addRow(person);
            }
            return matchingPersonsModel;
        }


        /**
         * Listener for selecting another field type.
         */
        private class FieldTypeChangeListener implements ActionListener {

            private FieldTypeChangeListener() {
            }

            @Override
            public void actionPerformed(final ActionEvent event) {
                // Ignores the events fired while updateUI rebuilds the items.
                if (!updating) {
                    refreshValues();
                }
            }

        }

    }


    /**
     * Item for the field type list.
     */
    private static class FieldTypeItem extends EnumLabel<FieldType> {

        FieldTypeItem(final FieldType fieldType) {
            super(fieldType);
        }

    }


    /* Table for the field values. */
    private static class ValueTable extends DataTable<String> {

        /* The panel that holds this table. */
        private final FieldMaintenancePanel panel;

        /**
         * Creates a new table for the field values.
         *
         * @param panel the panel that holds this table
         */
        @SuppressWarnings("OverridableMethodCallInConstructor")
        public ValueTable(final FieldMaintenancePanel panel) {
            super(new ValueTableModel());
            this.panel = panel;
            setVisibleRowCount(10);
            setRowSelectionAllowed(true);
            // Single selection, so getSelectedValue refers to exactly one value.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setAutoCreateRowSorter(true);
        }

        /**
         * Returns the model of this table.
         *
         * @return the model of this table
         */
        public ValueTableModel getValuesModel() {
            return (ValueTableModel)super.getModel();
        }

        /* Clears the selected value and the table with the matching persons. */
        @Override
        public void onSelectionChanged() {
            panel.clearValue();
        }

        @Override
        public TableModel getModel() {
            return getValuesModel();
        }

    }


    /**
     * The model for the field values.
     */
    private static class ValueTableModel extends ListTableModel<String> {

        @Override
        public int getColumnCount() {
            // One column. getValueAt returns the row string itself for any column index.
            return 1;
        }

        @Override
        public String getColumnName(final int columnIndex) {
            return Messages.getText("Header|Text");
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            return String.class;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            return getItemAt(rowIndex);
        }

    }


    /* Mouse listener for the value table. */
    private static class ValueMouseListener extends MouseAdapter {

        /* The panel that holds the value table. */
        private final FieldMaintenancePanel panel;

        /* Popup menu. */
        private ActionPopupMenu popupMenu;

        /**
         * Creates a new mouse listener for the value table.
         *
         * @param panel the panel that holds the value table
         */
        public ValueMouseListener(final FieldMaintenancePanel panel) {
            this.panel = panel;
        }

        /**
         * Sets the popup menu that belongs to the value table.
         *
         * @param popupMenu the popup menu
         */
        public void setPopupMenu(final ActionPopupMenu popupMenu) {
            this.popupMenu = popupMenu;
        }

        /* Makes sure that the correct row is selected and opens the popup menu or shows the matching persons when necessary. */
        @Override
        public void mouseClicked(final MouseEvent event) {
            handleMouse(event);
        }

        /* Makes sure that the correct row is selected and opens the popup menu or shows the matching persons when necessary. */
        @Override
        public void mousePressed(final MouseEvent event) {
            handleMouse(event);
        }

        /* Makes sure that the correct row is selected and opens the popup menu or shows the matching persons when necessary. */
        @Override
        public void mouseReleased(final MouseEvent event) {
            handleMouse(event);
        }

        /* Makes sure that the correct row is selected and opens the popup menu or shows the matching persons when necessary. */
        private void handleMouse(final MouseEvent event) {
            final ValueTable valueTable = (ValueTable)event.getSource();
            // The popup trigger arrives on press on some platforms and on release on others, so
            // all mouse events are routed here.
            if (event.isPopupTrigger()) {
                // The row under the cursor is selected first, so the menu acts on that row. No
                // menu is shown when no value ends up selected.
                KeyboardShortcuts.selectRowOnPopup(valueTable, event);
                if (valueTable.getSelectedItem() != null) {
                    popupMenu.showAt(event);
                }
            } else if (KeyboardShortcuts.isDoubleClick(event)) {
                panel.loadValues();
            }
        }

    }


    /* Toolbar for the dialog. */
    private static class FieldToolBar extends ActionToolBar {

        /* Action for showing the persons with the selected value. */
        private final ShowPersonsAction showPersonsAction;

        /* Action for editing the selected field value. */
        private final ModifyTextAction editAction;

        /**
         * Creates a new toolbar for this dialog.
         *
         * @param application the application
         * @param panel       the panel that holds the toolbar
         * @param valueTable  the table with the values
         * @param typeBox     the combobox with the field types
         */
        @SuppressWarnings("OverridableMethodCallInConstructor")
        FieldToolBar(final MainWindow application, final FieldMaintenancePanel panel, final ValueTable valueTable, final JComboBox<?> typeBox) {
            super();

            showPersonsAction = new ShowPersonsAction(panel);
            editAction = new ModifyTextAction(panel);

            add(typeBox);
            // A label of spaces serves as a gap between the combo box and the actions.
            add(new JLabel("          "));
            addAction(new TableCopyAction(application, valueTable));
            addAction(new PasteValuesAction(application, valueTable));
            addAction(new CutValuesAction(application, valueTable));
            addSeparatorPanel();
            addAction(new RefreshFieldAction(application, panel));
            addSeparatorPanel();
            addAction(showPersonsAction);
            addSeparatorPanel();
            addAction(editAction);
            addSeparatorPanel();
            addAction(application.getViewModel().actionFor(ActionType.MAINTENANCE_FIELD, true));
            add(new TooltipPanel());
        }

        /**
         * Returns the action for showing the persons with the selected value.
         *
         * @return the action for showing the persons
         */
        public ShowPersonsAction getShowPersonsAction() {
            return showPersonsAction;
        }

        /**
         * Returns the action for editing the selected field value.
         *
         * @return the action for editing the selected field value
         */
        public ModifyTextAction getEditAction() {
            return editAction;
        }

    }


    /* The action for refreshing the selected field type. */
    private static class RefreshFieldAction extends WindowAction {

        /* The application. */
        private final MainWindow application;

        /* The panel that holds the toolbar with this action. */
        private final FieldMaintenancePanel panel;

        /**
         * Creates a new action for refreshing the selected field type.
         *
         * @param application the application
         * @param panel       the panel that holds the toolbar with this action
         */
        RefreshFieldAction(final MainWindow application, final FieldMaintenancePanel panel) {
            super(application);
            this.application = application;
            this.panel = panel;
        }

        /* Refreshes the table with values. */
        @Override
        public void actionPerformed(final ActionEvent event) {
            application.getFactEditor().refresh();
            panel.refreshValues();
        }

    }


    /* The action for showing the persons who have the selected value. */
    private static class ShowPersonsAction extends AppAction {

        /* The panel that holds the toolbar with this action. */
        private final FieldMaintenancePanel panel;

        /**
         * Creates a new action for showing the persons who have the selected value.
         *
         * @param panel the panel that holds the toolbar with this action
         */
        ShowPersonsAction(final FieldMaintenancePanel panel) {
            this.panel = panel;
            setName(Literals.literal("Action|ShowPersons"));
            setTooltip(Literals.literal("Action|ShowPersons"));
            setIcons(IconName.COUPLE);
            // Starts disabled; updateButtons enables it once a value is selected.
            setEnabled(false);
        }

        /* Shows the persons who have the selected value. */
        @Override
        public void actionPerformed(final ActionEvent event) {
            panel.loadValues();
        }

    }


    /* The action for editing the selected field value. */
    private static class ModifyTextAction extends AppAction {

        /* The panel that holds the toolbar with this action. */
        private final FieldMaintenancePanel panel;

        /**
         * Creates a new action for editing the selected field value.
         *
         * @param panel the panel that holds the toolbar with this action
         */
        ModifyTextAction(final FieldMaintenancePanel panel) {
            this.panel = panel;
            setName(Literals.literal("Action|ModifyText"));
            setTooltip(Literals.literal("Action|ModifyText"));
            setIcons(IconName.PENCIL);
            // Starts disabled; updateButtons enables it only for a selected value, a locked tree,
            // and a field type other than ADDRESS or MATERIAL.
            setEnabled(false);
        }

        /* Shows the field modify dialog. */
        @Override
        public void actionPerformed(final ActionEvent event) {
            panel.editValue();
        }

    }

}
