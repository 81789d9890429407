/*
 * Dialog for reviewing and rewriting the distinct texts that the family tree catalog holds for
 * each field type. Picking a type in the combo box loads that type's texts from the Catalog into a
 * one-column table. Clicking a text, or using the show action, asks the catalog for matching
 * person rows and lists them in the lower table. The modify action opens an edit dialog, passes
 * the old and new text to replaceContent, then reloads. The panel's methods share three pieces of
 * state: fieldType, the type last loaded; lastContent, the text whose persons are shown; and
 * updating, which mutes the type listener while the combo box is rebuilt.
 */
package nl.oblano.atm.dialogs;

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
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.action.FilterClearAction;
import nl.oblano.application.action.FindAction;
import nl.oblano.application.action.FindNextAction;
import nl.oblano.application.action.RefreshActionBase;
import nl.oblano.application.ui.component.BasePanel;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.ChooserPanelBase;
import nl.oblano.application.ui.component.PopupMenu;
import nl.oblano.application.ui.component.SplitPanel;
import nl.oblano.application.ui.component.ToolBar;
import nl.oblano.application.data.Settings;
import nl.oblano.application.gui.ContextMenuManager;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.Icons;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.DataTableModel;
import nl.oblano.application.ui.table.TableStatusBar;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.actions.ActionKeys;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.view.table.column.model.RedundantPersonsTable;
import nl.oblano.atm.kinship.Catalog;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

/**
 * Holds one FieldMaintenancePanel above a button bar whose only button is the cancel button,
 * relabelled as Close.
 */
public final class FieldMaintenanceDialog extends BaseDialog {

    /**
     * Lower bound of 800 by 500 pixels, applied because the dialog can be resized.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(800, 500);

    private final FieldMaintenancePanel panel;

    public FieldMaintenanceDialog(final MainWindow application) {
        super(application);

        setTitleSource(TextKeys.keyOf("Title|MaintenancePerField"));
        setResizable(true);
        setMinimumSize(MINIMUM_SIZE);
        // Non-modal, so the main window keeps accepting input while this dialog is open.
        setModal(false);

        panel = new FieldMaintenancePanel(application);

        setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getDialogName() {
        return "FieldMaintenanceDialog";
    }

    /**
     * Each time the dialog is shown, the texts of the selected type are reloaded, so changes made
     * while it was hidden appear; hiding does no reload.
     */
    @Override
    public void setVisible(final boolean show) {
        if (show) {
            panel.refreshContent();
        }
        super.setVisible(show);
    }

    /**
     * Selects the given type and, when content is not null, that text and its persons. The dialog
     * is then shown through super.setVisible, so the override above does not repeat the reload
     * that selectField already did.
     */
    public void showField(final FieldType type, final String content) {
        panel.selectField(type, content);
        super.setVisible(true);
    }

    /**
     * Field maintenance panel.
     */
    private static class FieldMaintenancePanel extends ChooserPanelBase {

        private final JComboBox<FieldTypeItem> typeSelector;
        private final FieldButtonBar buttonBar;
        private final ContentTable table;
        private final EntityTable<PersonRow> personTable;

        /**
         * Created on the first edit and reused for later ones.
         */
        private FieldContentDialog editDialog;

        private final MainWindow app;
        /**
         * Source of the texts and person rows, and target of every replacement.
         */
        private final Catalog fieldService;
        /**
         * One item per FieldType constant, kept in the natural order of FieldTypeItem and
         * re-sorted when the locale changes.
         */
        private final List<FieldTypeItem> fieldTypes;

        /**
         * The one table that findPersons fills; each call clears and refills this same object.
         */
        private RedundantPersonsTable personList;
        /**
         * Locale in force at the last sort; updateUI compares against it.
         */
        private Locale locale;
        /**
         * Type whose texts were last loaded; null until the first refreshContent, so that first
         * call never tries to restore a selection.
         */
        private FieldType fieldType;
        /**
         * Text whose persons are listed; null after clearContent.
         */
        private String lastContent;
        /**
         * True only while updateUI rebuilds the combo box items, so the action events fired by
         * removeAllItems and addItem do not trigger refreshContent.
         */
        private boolean updating;

        FieldMaintenancePanel(final MainWindow application) {
            this.app = application;

            fieldService = app.getFamilyTreeController().getCatalog();

            fieldTypes = new ArrayList<>();
            for (final FieldType type: FieldType.class.getEnumConstants()) {
                fieldTypes.add(new FieldTypeItem(type));
            }
            // Sorting with a null comparator uses natural order, so FieldTypeItem must be
            // Comparable through EnumLabel.
            fieldTypes.sort(null);

            // Built before the person table because the EntityTable is constructed around this
            // object; the first findPersons call also creates its three columns.
            final RedundantPersonsTable persons = findPersons(FieldType.PROPERTY, "");

            locale = Settings.getInstance().getLocale();

            typeSelector = new JComboBox<>(fieldTypes.toArray(new FieldTypeItem[]{}));
            // One visible row per type, so the whole list opens without a scrollbar.
            typeSelector.setMaximumRowCount(fieldTypes.size());
            // The JComboBox constructor has already selected the first item, and the listener is
            // attached afterwards, so no refresh runs during construction.
            typeSelector.addActionListener(new TypeChangeListener());

            table = new ContentTable(this);
            final ContentMouseHandler mouseHandler = new ContentMouseHandler(this);
            table.addMouseListener(mouseHandler);
            final JScrollPane scrollPane = ScrollPaneHelper.createScrollPane(table);
            scrollPane.setBorder(ScrollPaneHelper.getSunkenBorder());
            final TableStatusBar contentStatusBar = new TableStatusBar(table);

            personTable = new EntityTable<>(application, persons);
            final JScrollPane personScrollPane = ScrollPaneHelper.createScrollPane(personTable);
            personScrollPane.setBorder(ScrollPaneHelper.getSunkenBorder());
            final TableStatusBar personStatusBar = new TableStatusBar(personTable);

            buttonBar = new FieldButtonBar(application, this, table);
            // The popup holds the same action objects as the toolbar, so updateButtons enables or
            // disables them in both places at once.
            final PopupMenu popupMenu = new PopupMenu();
            popupMenu.add(buttonBar.getShowAction());
            popupMenu.add(buttonBar.getModifyAction());
            ContextMenuManager.getInstance().register(popupMenu);
            // Must be set before the first popup trigger, since handleMouse calls show on it.
            mouseHandler.setPopupMenu(popupMenu);

            final BasePanel contentPanel = new BasePanel();
            contentPanel.add(scrollPane, BorderLayout.CENTER);
            contentPanel.add(contentStatusBar, BorderLayout.SOUTH);

            final BasePanel personPanel = new BasePanel();
            personPanel.add(personScrollPane, BorderLayout.CENTER);
            personPanel.add(personStatusBar, BorderLayout.SOUTH);

            // The first row holds the type selector and the button bar side by side (split 2); the
            // split panel with both tables fills the rest.
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 15!"));
            add(typeSelector, "split 2, gapafter 30");
            add(buttonBar, "gapafter 20, wrap");
            add(new SplitPanel(contentPanel, personPanel), "grow, push");
        }

        /**
         * Rebuilds the combo box after a locale change and keeps the selected type.
         */
        @Override
        public void updateUI() {
            super.updateUI();
            // fieldTypes is null if this runs before the constructor body has assigned it. The
            // comparison also stores the current locale as a side effect, so the block runs only
            // when the locale differs from the one last seen.
            if (fieldTypes != null && !locale.equals(locale = Settings.getInstance().getLocale())) {
                updating = true;
                fieldTypes.sort(null);
                locale = Settings.getInstance().getLocale();
                // The items are the same objects before and after the rebuild, so the earlier
                // selection can be selected again directly; with no earlier selection the first
                // item is taken.
                final FieldTypeItem item = (FieldTypeItem) typeSelector.getSelectedItem();
                typeSelector.removeAllItems();
                for (final FieldTypeItem typeItem: fieldTypes) {
                    typeSelector.addItem(typeItem);
                }
                if (item != null) {
                    typeSelector.setSelectedItem(item);
                } else {
                    typeSelector.setSelectedIndex(0);
                }
                updating = false;
            }
        }

        /**
         * Matches by enum identity; if no item holds the type, the selection stays as it is.
         * setSelectedItem fires an action event, so the listener may already have refreshed before
         * the explicit call below.
         */
        public void selectField(final FieldType type, final String content) {

            for (final FieldTypeItem item: fieldTypes) {
                if (item.getValue() == type) {
                    typeSelector.setSelectedItem(item);
                    break;
                }
            }

            refreshContent();

            // With null content the selection is whatever refreshContent restored.
            if (content != null) {
                table.selectItem(content);
                loadContent();
                updateButtons();
            }

        }

        /**
         * Reloads the table for the selected type and tries to keep the user's place. When the
         * type differs from fieldType, only the new type is recorded and nothing is reselected.
         * For the same type, lastContent comes first: it is reselected and its persons reloaded.
         * Otherwise the row selected before the reload is reselected, and the person list is left
         * alone. Example: with persons shown for text A, a refresh selects A again and queries its
         * persons afresh.
         */
        public void refreshContent() {

            final FieldTypeItem item = (FieldTypeItem) typeSelector.getSelectedItem();
            final FieldType type = (FieldType) item.getValue();
            // Both values are captured before setItems replaces the rows; lastContent can be reset
            // by clearContent, which the table calls from onTableReady.
            final String currentContent = table.getSelectedItem();
            final String content = lastContent;

            // Load the contents of the selected field type
            table.setItems(fieldService.getContents(type));

            if (fieldType != type) {
                fieldType = type;
            } else if (content != null) {
                table.selectItem(content);
                loadContent();
            } else if (currentContent != null) {
                table.selectItem(currentContent);
            }

            updateButtons();

        }

        /**
         * Called from ContentTable.onTableReady: empties the person list and forgets which text it
         * belonged to.
         */
        public void clearContent() {
            lastContent = null;
            personTable.clearItems();
            updateButtons();
        }

        /**
         * Show needs a selected text. Modify also needs an open family tree and is never enabled
         * for the ADDRESS or MATERIAL types.
         */
        public void updateButtons() {
            final boolean contentSelected = table.getSelectedItem() != null;
            final boolean canEdit = contentSelected && app.hasFamilyTree();
            final FieldTypeItem item = (FieldTypeItem) typeSelector.getSelectedItem();
            final FieldType type = (FieldType) item.getValue();
            buttonBar.getShowAction().setEnabled(contentSelected);
            buttonBar.getModifyAction().setEnabled(canEdit && type != FieldType.ADDRESS && type != FieldType.MATERIAL);
        }

        /**
         * Takes the selected text, possibly null, as lastContent and fills the person table from a
         * fresh findPersons query for the current type.
         */
        public void loadContent() {
            final FieldTypeItem item = (FieldTypeItem) typeSelector.getSelectedItem();
            final FieldType type = (FieldType) item.getValue();
            lastContent = table.getSelectedItem();
            personTable.setItems(findPersons(type, lastContent).getRows());
            updateButtons();
        }

        /**
         * Expects a selected text, since content is dereferenced at the equals check; the modify
         * action that calls this is only enabled when a text is selected. A cancel, or an
         * unchanged text, ends here without touching the catalog.
         */
        public void editContent() {
            final String content = table.getSelectedItem();
            if (editDialog == null) {
                editDialog = new FieldContentDialog(app);
            }
            editDialog.setContent(content);
            editDialog.setVisible(true);
            if (editDialog.isCancelled()) {
                return;
            }
            final String newContent = editDialog.getContent();
            if (content.equals(newContent)) {
                return;
            }

            final FieldTypeItem item = (FieldTypeItem) typeSelector.getSelectedItem();
            final FieldType type = (FieldType) item.getValue();

            // An empty replacement is refused with a warning for CATEGORY and needs the user's
            // confirmation for every other type.
            if (newContent.isEmpty()) {
                if (type == FieldType.CATEGORY) {
                    Dialogs.showWarning(app, TextKeys.keyOf("Msg|CategoryCanNotBeEmpty"));
                    return;
                }
                final boolean ok = Dialogs.confirm(app,
                        TextKeys.keyOf("Msg|ConfirmDeleteFieldContent"));
                if (!ok) {
                    return;
                }
            }

            // Recorded before the replacement: whether the edited text is the one whose persons
            // are shown. Example: persons are listed for A and A is renamed to B. refreshContent
            // first reselects A as lastContent, then B is selected, and because isSelected is true
            // its persons are loaded.
            final boolean isSelected = lastContent != null && lastContent.equals(content);

            fieldService.replaceContent(type, content, newContent);
            refreshContent();
            // After an edit that empties the text, nothing is reselected.
            if (!newContent.isEmpty()) {
                table.selectItem(newContent);
                if (isSelected) {
                    loadContent();
                }
            }
        }

        /**
         * The first call creates the table with Id (Integer), Name and Field columns. Later calls
         * clear its persons and refill the same instance, so every caller holds one shared object
         * whose rows change with each query.
         */
        private RedundantPersonsTable findPersons(final FieldType type, final String text) {
            if (personList == null) {
                personList = new RedundantPersonsTable("MatchingPersons");
                personList.addColumn("Header|Id", Integer.class);
                personList.addColumn("Header|Name");
                personList.addColumn("Header|Field");
            } else {
                personList.clearPersons();
            }

            for(final PersonRow row: fieldService.findPersonRows(type, text)) {
                personList.addPerson(row);
            }

            return personList;
        }

        /**
         * Field type listener.
         */
        private class TypeChangeListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                // Skips the events fired while updateUI rebuilds the items.
                if (!updating) {
                    refreshContent();
                }
            }

        }

    }

    /**
     * Table class for field content.
     */
    private static class ContentTable extends DataTable<String> {

        private final FieldMaintenancePanel owner;

        public ContentTable(final FieldMaintenancePanel panel) {
            super(new ContentTableModel());
            owner = panel;
            setResizeMode(10);
            setRowSelectionAllowed(true);
            // Single-row selection, matching the single text that loadContent and editContent
            // read.
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setCenterOnSelection(true);
        }

        /**
         * Uses super.getModel because getModel below calls this method, and going through it would
         * recurse without end.
         */
        public ContentTableModel getContentModel() {
            return (ContentTableModel) super.getModel();
        }

        @Override
        public void onTableReady() {
            // Each time the table signals that it is ready, the panel empties the person list and
            // resets lastContent.
            owner.clearContent();
        }

        /**
         * Returns the same model, typed as the content model.
         */
        @Override
        public TableModel getModel() {
            return getContentModel();
        }

    }

    /**
     * Table model for field content.
     */
    private static class ContentTableModel extends DataTableModel<String> {

        /**
         * One column only; every method of this model ignores the column index.
         */
        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public String getColumnName(final int column) {
            // The header is translated on every call, so a locale switch shows in the header.
            return Messages.translate("Header|Text");
        }

        @Override
        public Class<?> getColumnClass(final int column) {
            return String.class;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            // Each row shows its string item as is.
            return getItemAt(row);
        }

    }

    /**
     * Field content mouse handler.
     */
    private static class ContentMouseHandler extends MouseAdapter {

        private final FieldMaintenancePanel owner;
        private PopupMenu popupMenu;

        public ContentMouseHandler(final FieldMaintenancePanel panel) {
            owner = panel;
        }

        public void setPopupMenu(final PopupMenu popup) {
            this.popupMenu = popup;
        }

        /**
         * Click, press and release all go to handleMouse, because the platform decides which of
         * these reports isPopupTrigger as true.
         */
        @Override
        public void mouseClicked(final MouseEvent event) {
            handleMouse(event);
        }

        @Override
        public void mousePressed(final MouseEvent event) {
            handleMouse(event);
        }

        @Override
        public void mouseReleased(final MouseEvent event) {
            handleMouse(event);
        }

        /**
         * The source is cast to ContentTable because this handler is only attached to the content
         * table. A popup trigger first selects the row under the pointer and updates the buttons,
         * so the popup's actions match that row. The popup appears only if a row ends up selected.
         * A plain click loads the persons for the clicked text.
         */
        private void handleMouse(final MouseEvent event) {
            final ContentTable table = (ContentTable) event.getSource();
            if (event.isPopupTrigger()) {
                HelpUtils.selectRowAt(table, event);
                owner.updateButtons();
                if (table.getSelectedItem() != null) {
                    popupMenu.show(event);
                }
            } else if (HelpUtils.isPlainClick(event)) {
                owner.loadContent();
            }
        }

    }

    /**
     * Field type item for combobox.
     */
    private static class FieldTypeItem extends EnumLabel<FieldType> {

        /**
         * Wraps a FieldType for the combo box; getValue returns the enum.
         */
        FieldTypeItem(final FieldType value) {
            super(value);
        }

    }

    /**
     * Button bar for field content.
     */
    private static class FieldButtonBar extends ToolBar {

        private final ShowPersonsAction showAction;
        private final ModifyTextAction modifyAction;

        /**
         * Toolbar order: find, clear filter and find next acting on the content table, then
         * refresh, show persons and modify, then the MAINTENANCE_FIELD check action taken from the
         * main window's action manager.
         */
        FieldButtonBar(final MainWindow application,
            final FieldMaintenancePanel owner, final ContentTable table) {
            this.showAction = new ShowPersonsAction(owner);
            this.modifyAction = new ModifyTextAction(owner);
            addAction(new FindAction(application, table));
            addAction(new FilterClearAction(application, table));
            addAction(new FindNextAction(application, table));
            addSeparator();
            addAction(new RefreshAction(application, owner));
            addSeparator();
            addAction(showAction);
            addSeparator();
            addAction(modifyAction);
            addSeparator();
            addAction(application.getActionManager().getAction(
                    ActionKeys.forCheck(CheckKind.MAINTENANCE_FIELD)));
            setBorderPainted(false);
        }

        /**
         * Exposed so the panel can enable the actions and the popup menu can reuse them.
         */
        public ShowPersonsAction getShowAction() {
            return showAction;
        }

        public ModifyTextAction getModifyAction() {
            return modifyAction;
        }

    }

    /**
     * Refresh action.
     */
    private static class RefreshAction extends RefreshActionBase {

        private final MainWindow app;
        private final FieldMaintenancePanel owner;

        RefreshAction(final MainWindow application, final FieldMaintenancePanel panel) {
            super(application);
            this.app = application;
            this.owner = panel;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Refreshes the main window's details panel first, then reloads the texts of the
            // selected type.
            app.getDetailsPanel().refresh();
            owner.refreshContent();
        }

    }

    /**
     * Show persons with the selected content.
     */
    private static class ShowPersonsAction extends BaseAction {

        private final FieldMaintenancePanel owner;

        ShowPersonsAction(final FieldMaintenancePanel panel) {
            this.owner = panel;
            setActionCommand(TextKeys.keyOf("Action|ShowPersons"));
            setTooltip(TextKeys.keyOf("Action|ShowPersons"));
            setIconType(Icons.IconKey.COUPLE);
            // Starts disabled; updateButtons enables it once a text is selected.
            setEnabled(false);
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            owner.loadContent();
        }

    }

    /**
     * Modify the selected text.
     */
    private static class ModifyTextAction extends BaseAction {

        private final FieldMaintenancePanel owner;

        ModifyTextAction(final FieldMaintenancePanel panel) {
            this.owner = panel;
            setActionCommand(TextKeys.keyOf("Action|ModifyText"));
            setTooltip(TextKeys.keyOf("Action|ModifyText"));
            setIconType(Icons.IconKey.PENCIL);
            // Starts disabled; updateButtons decides when editing is allowed.
            setEnabled(false);
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            owner.editContent();
        }

    }

}
