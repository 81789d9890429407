/*
 * Edits a report's navigation bar as a tree of items, where menus open as nested levels of rows.
 * Each showing loads the family tree's current items into editable rows. A stack of level panels
 * tracks the level on screen, and a toolbar adds, edits, removes and reorders rows on the top
 * level. Each level panel shares its row list with its owner, either the root list or a menu row's
 * children, so edits at any depth are seen when rows are turned back into items. Saving stores the
 * validated tree for getItems; the apply button instead writes and opens a preview page.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.reporting.PreviewGenerator;
import nl.oblano.atm.text.TextMessage;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.SelectableGroup;
import nl.oblano.application.widgets.HeaderPanel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

/**
 * Class NavigationDialog. Dialog for editing the navigation bar.
 */

public final class NavigationDialog extends AtmDialog {

    /**
     * Used as the dialog's minimum size so the row grid stays usable when the resizable window is
     * shrunk.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(600, 300);

    private static final Translatable NAME_HEADER = Literals.literal("Header|Name");
    private static final Translatable CONTENT_HEADER = Literals.literal("Header|Content");
    private static final Translatable MENU_TEXT = Literals.literal("Text|Menu");
    private static final Translatable EMPTY_MENU_TEXT = Literals.literal("Text|EmptyMenu");
    private static final Translatable SHOW_CONTENT_ON_PAGE_TEXT = Literals.literal("Field|ShowContentOnPage");

    private final NavigationToolPanel navigationPanel;
    private final MainWindow app;

    /**
     * Result of the last successful save; reset to null on each showing, so it stays null if the
     * user cancels.
     */
    private List<NavigationItem> items;


    public NavigationDialog(final MainWindow app) {
        super(app);

        this.app = app;

        setDialogTitle(Literals.literal("Title|NavigationBarSetup"));
        setResizable(true);
        setMinimumSize(MINIMUM_SIZE);

        navigationPanel = new NavigationToolPanel();
        setApplyText(Literals.literal("Button|Preview"));

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getApplyButton(), getCancelButton());
        add(navigationPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        setManualItem(ActionType.REPORTING_NAVIGATION.getManualItem());
    }

    public List<NavigationItem> getItems() {
        return items;
    }

    @Override
    public String getStorageKey() {
        return "NavigationDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        // Reloading on every showing throws away unsaved edits from an earlier showing. Together
        // with the reset, getItems reports null unless this showing ends in a successful save.
        if (visible) {
            items = null;
            navigationPanel.loadItems();
        }
        super.setVisible(visible);
    }

    @Override
    protected void saveData() {
        // collectItems throws before the dialog is hidden if any item at any depth has an empty
        // name; the warning is then shown and both the open dialog and the null result stay as
        // they were.
        try {
            items = navigationPanel.collectItems();
            setVisible(false);
        } catch (final AppException exception) {
            MessageDialogs.showWarning(this, exception.getError());
        }
    }

    /**
     * The apply button is labelled Preview. It builds the same validated items as a save, writes
     * them into a preview page and opens that page, leaving the dialog open and items unchanged.
     * An AppException carries a message meant for the user; any other failure is shown as an
     * exception.
     */
    @Override
    protected void onApply() {
        try {
            MessageDialogs.openFile(new PreviewGenerator(app)
                .writeNavigationPage(navigationPanel.collectItems()));
        } catch (final AppException exception) {
            MessageDialogs.showWarning(this, exception.getError());
        } catch (final Exception e) {
            MessageDialogs.showException(this, e);
        }
    }

    private class NavigationToolPanel extends HeaderPanel {

        /**
         * Holds one level panel at a time; show removes the current one and adds the new one.
         */
        private final TooltipPanel rowsPanel;

        private final LocalizedButton addButton;
        private final LocalizedButton modifyButton;
        private final LocalizedButton removeButton;
        private final LocalizedButton moveUpButton;
        private final LocalizedButton moveDownButton;
        private final LocalizedButton defaultItemsButton;

        /**
         * The root row list. rootLevel is given this same list object, so rows added, removed,
         * replaced or moved at root level change what collectItems reads.
         */
        private final List<NavigationItemRow> rows = new ArrayList<>();
        /**
         * Path from the root to the level on screen, with the last entry visible. showRoot resets
         * it to just the root, push appends a submenu level, and goBack drops the top entry.
         */
        private final List<NavigationLevelPanel> navigationStack = new ArrayList<>();
        /**
         * Attached to every row's radio button, so changing the selected row updates which toolbar
         * buttons are enabled.
         */
        private final RefreshListener refreshListener = new RefreshListener();

        private NavigationLevelPanel rootLevel;

        NavigationToolPanel() {
            super();

            final ActionListener listener = new ToolbarActionListener(refreshListener);

            addButton = new LocalizedButton(Literals.literal("Button|Add"));
            addButton.addActionListener(listener);

            modifyButton = new LocalizedButton(Literals.literal("Button|Modify"));
            modifyButton.addActionListener(listener);

            removeButton = new LocalizedButton(Literals.literal("Button|Remove"));
            removeButton.addActionListener(listener);

            moveUpButton = new LocalizedButton(ButtonIcons.arrowUpIcon);
            moveUpButton.addActionListener(listener);

            moveDownButton = new LocalizedButton(ButtonIcons.arrowDownIcon);
            moveDownButton.addActionListener(listener);

            defaultItemsButton = new LocalizedButton(Literals.literal("Button|DefaultItems"));
            defaultItemsButton.addActionListener(listener);

            final ButtonPanel group = new ButtonPanel(
                false, new AbstractButton[]{addButton, modifyButton, removeButton, moveUpButton, moveDownButton, defaultItemsButton});

            rowsPanel = new TooltipPanel();

            add(Borders.wrapInScrollPane(rowsPanel, new Dimension(900, 200)), BorderLayout.CENTER);
            add(group, BorderLayout.SOUTH);
        }

        /**
         * Loading and defaults both go through populate, which replaces every row and returns to
         * the root view.
         */
        public void loadItems() {
            populate(app.getFamilyTree().getNavigationItems());
        }

        public void loadDefaults() {
            populate(app.getFileHandler().getNavigationReport().createNavigationItems());
        }

        /**
         * The root list is cleared and refilled in place because collectItems and the root level
         * panel both read this one list object.
         */
        private void populate(final List<NavigationItem> items) {
            rows.clear();
            for (final NavigationItem item : items) {
                rows.add(new NavigationItemRow(app, item, refreshListener));
            }
            // A new root level is built for the new rows; showRoot then clears the stack, so
            // submenu levels of the old rows can no longer be reached.
            rootLevel = new NavigationLevelPanel(Literals.literal("Header|NavigationBar"), rows);
            showRoot();
        }

        public void showRoot() {
            navigationStack.clear();
            push(rootLevel);
        }

        /**
         * Called from a submenu's back button. Showing the level below again refreshes its row
         * descriptions, so a menu row reflects the child edits just made.
         */
        public void goBack() {
            navigationStack.remove(navigationStack.size() - 1);
            show(navigationStack.getLast());
        }

        public void push(final NavigationLevelPanel level) {
            navigationStack.add(level);
            show(level);
        }

        /**
         * Row descriptions are rebuilt from each row's current edits before display. A submenu's
         * header is read from its menu row's current name field, so a rename shows on entry.
         */
        private void show(final NavigationLevelPanel level) {
            level.refreshRows();
            setTitle(level.getTitle());
            rowsPanel.removeAll();
            rowsPanel.add(level);
            updateButtons();
            revalidate();
            repaint();
        }

        /**
         * Finds the first selected row on the visible level. For example, with three rows and
         * index 2 selected, modify and remove are enabled, move up is enabled because 2 > 0, and
         * move down is disabled because 2 < 2 fails. With no selection all four stay disabled.
         * Default items are offered only while the root level is shown.
         */
        public void updateButtons() {
            if (navigationStack.isEmpty()) {
                return;
            }

            int selectedIndex = -1;
            int index = 0;
            final NavigationLevelPanel level = navigationStack.get(navigationStack.size() - 1);
            for (final NavigationItemRow row : level.getRows()) {
                if (row.isSelected()) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }

            modifyButton.setEnabled(selectedIndex != -1);
            removeButton.setEnabled(selectedIndex != -1);

            moveUpButton.setEnabled(selectedIndex > 0);
            moveDownButton.setEnabled(selectedIndex > -1 && selectedIndex < level.getRows().size() - 1);

            defaultItemsButton.setEnabled(level == rootLevel);
        }

        /**
         * Starts from the root rows only. Menu rows recurse into their children, so the whole tree
         * is rebuilt from the current field contents and then checked before it is returned.
         */
        public List<NavigationItem> collectItems() throws AppException {
            final List<NavigationItem> items = new ArrayList<>();
            for (final NavigationItemRow row : rows) {
                final NavigationItem item = row.buildItem();
                if (item != null) {
                    items.add(item);
                }
            }

            validate(items);

            return items;
        }

        /**
         * Recursion goes only into menus; the first item at any depth whose name is empty ends the
         * check with an AppException.
         */
        private void validate(final List<NavigationItem> items) throws AppException {
            for (final NavigationItem item : items) {
                if (item.getName().isEmpty()) {
                    throw new AppException(Literals.literal("Msg|NavigationItemWithoutName"));
                }
                if (item.getType() == NavigationItem.Type.MENU) {
                    validate(item.getChildren());
                }
            }
        }

        /**
         * One listener serves all six toolbar buttons and always acts on the level at the top of
         * the stack.
         */
        private class ToolbarActionListener implements ActionListener {

            /**
             * Created on the first add or modify and reused after that.
             */
            private NavigationItemDialog itemDialog;

            private final ActionListener refreshListenerRef;

            ToolbarActionListener(final ActionListener listener) {
                this.refreshListenerRef = listener;
            }

            @Override
            public void actionPerformed(final ActionEvent event) {
                if (navigationStack.isEmpty()) {
                    return;
                }

                final NavigationLevelPanel last = navigationStack.getLast();
                // Null when no row is selected; updateButtons keeps modify, remove and the move
                // buttons disabled in that case.
                final NavigationItemRow selected = last.getSelectedRow();

                if (event.getSource() == addButton || event.getSource() == modifyButton) {
                    final NavigationItem item;
                    if (event.getSource() == addButton) {
                        item = null;
                    } else {
                        // Modify edits a snapshot built from the row's current fields (for a menu,
                        // from its children's fields as well), so inline edits not yet saved carry
                        // into the item dialog.
                        item = selected.buildItem();
                    }
                    if (itemDialog == null) {
                        itemDialog = new NavigationItemDialog(NavigationDialog.this);
                    }
                    // The second argument tells the item dialog whether the edit happens on the
                    // root level.
                    itemDialog.show(item, last == rootLevel);
                    if (!itemDialog.isCancelled()) {
                        // A confirmed edit always yields a fresh row built from the returned item
                        // and wired to the same refresh listener. For a menu, its child rows and
                        // its submenu level are rebuilt from that item too.
                        final NavigationItemRow row = new NavigationItemRow(app, itemDialog.getItem(), refreshListenerRef);
                        if (event.getSource() == addButton) {
                            last.addRow(row);
                        } else {
                            last.replaceRow(selected, row);
                        }
                    }
                } else if (event.getSource() == removeButton) {
                    last.removeRow(selected);
                } else if (event.getSource() == moveUpButton) {
                    last.moveUp(selected);
                } else if (event.getSource() == moveDownButton) {
                    last.moveDown(selected);
                } else if (event.getSource() == defaultItemsButton) {
                    loadDefaults();
                }

                // Runs after every action, because rows may have been added, removed, moved or
                // replaced and the selection may have changed.
                updateButtons();
            }

        }

        private class RefreshListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                updateButtons();
            }

        }

    }

    /**
     * One line of the grid, built from an item: a selection radio button, an editable name, a
     * read-only content description and, for menus only, a button that opens the children as a
     * nested level. The row keeps its original item, and buildItem combines that item's type, flag
     * and person id with the current name.
     */
    private class NavigationItemRow {

        private final JRadioButton radioButton;
        private final PopupTextField nameField;
        private final PopupTextField contentField;
        private LightToolButton menuButton;
        private final MainWindow app;
        private final NavigationItem item;
        /**
         * Rows for a menu's children, built recursively in the constructor. The submenu level
         * receives this same list, so its adds, removals and moves are what buildItem reads.
         */
        private final List<NavigationItemRow> children = new ArrayList<>();

        NavigationItemRow(final MainWindow app, final NavigationItem item, final ActionListener listener) {
            this.app = app;
            this.item = item;

            radioButton = new JRadioButton();
            radioButton.addActionListener(listener);
            nameField = new PopupTextField(app, 20);
            contentField = new PopupTextField(app, 40);
            // The user cannot type here. For page items it holds the path that buildItem reads
            // back.
            contentField.setEditable(false);

            radioButton.setSelected(false);
            nameField.setText(item.getName());
            contentField.setText(describe(item));

            if (item.getType() == NavigationItem.Type.MENU) {
                for (final NavigationItem child : item.getChildren()) {
                    children.add(new NavigationItemRow(app, child, listener));
                }
                menuButton = new LightToolButton(ButtonIcons.arrowRightIcon);
                // The submenu level is created once per menu row and reused on each press, so
                // child order and selection remain between visits.
                menuButton.addActionListener(new SubmenuButtonListener(new NavigationLevelPanel(nameField, children, true)));
            }
        }

        public NavigationItem getItem() {
            return item;
        }

        public JRadioButton getRadioButton() {
            return radioButton;
        }

        public PopupTextField getNameField() {
            return nameField;
        }

        public PopupTextField getContentField() {
            return contentField;
        }

        public LightToolButton getMenuButton() {
            return menuButton;
        }

        /**
         * Rebuilds the description from the current edits, so a menu that gained or lost children
         * switches between the menu text and the empty-menu text.
         */
        public void refreshContent() {
            contentField.setText(describe(buildItem()));
        }

        /**
         * For tree items, a person with id 12 gives the person's text followed by " (ID #12)",
         * placed into the ancestor-tree, descendant-tree or genealogy title; if no person is
         * found, the unknown-person text is used instead. Menus append the show-on-page text only
         * when that flag is set.
         */
        private String describe(final NavigationItem item) {
            return switch (item.getType()) {
                case MENU -> {
                    final String optionText = item.isShowContentOnPage() ? " - " + SHOW_CONTENT_ON_PAGE_TEXT.toString() : "";
                    yield item.getChildren().isEmpty() ? EMPTY_MENU_TEXT.toString() + optionText : MENU_TEXT.toString() + optionText;
                }
                case STANDARD_PAGE, USER_PAGE -> item.getPath();
                case ANCESTOR_TREE, DESCENDANT_TREE, GENEALOGY -> {
                    final Person person = app.getGenealogyData().getPerson(item.getPersonId());
                    final String personName = person != null ? person.toString() : Messages.getText("Text|Unknown|Person", new Object[0]);
                    final String treeName = personName + " (ID #" + item.getPersonId() + ")";
                    yield item.getType() == NavigationItem.Type.ANCESTOR_TREE ?
                        new TextMessage("Title|AncestorTreeOf", treeName).toString() :
                        item.getType() == NavigationItem.Type.DESCENDANT_TREE ?
                            new TextMessage("Title|DescendantTreeOf", treeName).toString() :
                            new TextMessage("Title|GenealogyOf", treeName).toString();
                }
            };
        }

        public boolean isSelected() {
            return radioButton.isSelected();
        }

        /**
         * The type, the show-on-page flag and the person id come from the original item, while the
         * name always comes from the current field. For menus, children are rebuilt recursively
         * from the child rows, and null results are skipped.
         */
        public NavigationItem buildItem() {
            final String name = nameField.getTrimmedText();
            return switch (item.getType()) {
                case MENU -> {
                    final List<NavigationItem> items = new ArrayList<>();
                    for (final NavigationItemRow child : children) {
                        final NavigationItem childItem = child.buildItem();
                        if (childItem != null) {
                            items.add(childItem);
                        }
                    }
                    yield new NavigationItem(name, item.isShowContentOnPage(), items);
                }
                // Page items take their path from the content field, which describe filled with
                // the item's path.
                case USER_PAGE, STANDARD_PAGE -> new NavigationItem(item.getType(), name, contentField.getTrimmedText());
                case ANCESTOR_TREE, DESCENDANT_TREE, GENEALOGY -> new NavigationItem(item.getType(), name, item.getPersonId());
            };
        }

        private class SubmenuButtonListener implements ActionListener {

            private final NavigationLevelPanel level;

            SubmenuButtonListener(final NavigationLevelPanel level) {
                this.level = level;
            }

            @Override
            public void actionPerformed(final ActionEvent event) {
                navigationPanel.push(level);
            }

        }

    }

    /**
     * Grid of rows for one level: either the root, with a fixed title, or a submenu, with a title
     * read from its menu row's name field and a back button. A button group over the rows' radio
     * buttons allows at most one selected row per level, and every change to the row list rebuilds
     * the grid. The row list is the caller's own list and is changed in place.
     */
    private class NavigationLevelPanel extends TooltipPanel {

        private final Translatable title;
        private final PopupTextField menuField;
        private final List<NavigationItemRow> rows;
        private final boolean isMenuEditor;
        private final BackButtonListener backListener;
        private final ButtonGroup group;

        NavigationLevelPanel(final Translatable title, final List<NavigationItemRow> rows) {
            this(title, null, rows, false);
        }

        NavigationLevelPanel(final PopupTextField menuField, final List<NavigationItemRow> rows, final boolean isMenuEditor) {
            this(null, menuField, rows, isMenuEditor);
        }

        NavigationLevelPanel(final Translatable title, final PopupTextField menuField,
                             final List<NavigationItemRow> rows, final boolean isMenuEditor) {
            super();

            this.title = title;
            this.menuField = menuField;
            this.rows = rows;
            this.isMenuEditor = isMenuEditor;
            // Each level has its own group, so selection is exclusive within a level but not
            // across levels.
            group = new ButtonGroup();

            setLayout(new MigLayout("insets 0, gapx 10, gapy 2!", "[pref][grow][grow][pref]"));

            for (final NavigationItemRow row : rows) {
                group.add(row.getRadioButton());
            }

            backListener = new BackButtonListener();

            rebuild();
        }

        public Translatable getTitle() {
            if (title != null) {
                return title;
            }
            return new MessageKey("Header|MenuOf", menuField.getTrimmedText());
        }

        public void addRow(final NavigationItemRow row) {
            rows.add(row);
            group.add(row.getRadioButton());
            // A newly added or replacing row becomes the selected row, so the next toolbar action
            // applies to it.
            group.setSelected(row.getRadioButton().getModel(), true);
            rebuild();
        }

        public void replaceRow(final NavigationItemRow oldRow, final NavigationItemRow newRow) {
            final int indexOf = rows.indexOf(oldRow);
            // The replacement takes the old row's index, so the row keeps its position.
            rows.set(indexOf, newRow);
            group.remove(oldRow.getRadioButton());
            group.add(newRow.getRadioButton());
            group.setSelected(newRow.getRadioButton().getModel(), true);
            rebuild();
        }

        public void removeRow(final NavigationItemRow row) {
            rows.remove(row);
            // The button is also removed from the group, so the detached row no longer takes part
            // in this level's selection.
            group.remove(row.getRadioButton());
            rebuild();
        }

        public List<NavigationItemRow> getRows() {
            return rows;
        }

        public NavigationItemRow getSelectedRow() {
            for (final NavigationItemRow row : rows) {
                if (row.isSelected()) {
                    return row;
                }
            }
            return null;
        }

        public void moveUp(final NavigationItemRow row) {
            final int indexOf = rows.indexOf(row);
            // The first row cannot move up. Otherwise the row is removed and inserted one index
            // earlier; for example, c at index 2 in [a, b, c] gives [a, c, b].
            if (indexOf == 0) {
                return;
            }
            rows.remove(indexOf);
            rows.add(indexOf -1, row);
            rebuild();
        }

        public void moveDown(final NavigationItemRow row) {
            final int indexOf = rows.indexOf(row);
            // The last row cannot move down; otherwise it is reinserted one index later.
            if (indexOf == rows.size() - 1) {
                return;
            }
            rows.remove(indexOf);
            rows.add(indexOf +1, row);
            rebuild();
        }

        public void refreshRows() {
            for (final NavigationItemRow row : rows) {
                row.refreshContent();
            }
        }

        /**
         * Rebuilds the grid from scratch. Two header cells come first, with the first column
         * skipped for the radio buttons, then one line per row. Menu rows put their submenu button
         * in the fourth column and wrap there, while other rows wrap after the content field.
         * Submenu levels also get a new back button at the bottom.
         */
        private void rebuild() {
            removeAll();
            add(new HeaderPanel(NAME_HEADER), "skip 1, gapbottom 10");
            add(new HeaderPanel(CONTENT_HEADER), "wrap");
            for (final NavigationItemRow row : rows) {
                add(row.getRadioButton());
                add(row.getNameField(), "growx, pushx");
                if (row.getMenuButton() != null) {
                    add(row.getContentField(), "growx, pushx");
                    add(row.getMenuButton(), "wrap");
                } else {
                    add(row.getContentField(), "growx, pushx, wrap");
                }
            }
            if (isMenuEditor) {
                final LightToolButton backButton = new LightToolButton(ButtonIcons.arrowLeftIcon);
                backButton.addActionListener(backListener);
                add(backButton, "gaptop 15");
            }
            revalidate();
            repaint();
        }

        private class BackButtonListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                navigationPanel.goBack();
            }

        }

    }

}
