/*
 * Edits a navigation bar as a tree of NavigationItem values, shown one level at a time. Each
 * NavigationRow wraps one item with a selection radio button, an editable name field and a
 * read-only description. Menu rows also hold child rows and an arrow button that opens a
 * NavigationLevelPanel for those children. NavigationEditorPanel keeps the root row list, a stack
 * of opened levels and the action buttons, which act on the selected row of the top level. Showing
 * rebuilds all rows from the family tree's stored items; accept and showHelp rebuild items from
 * the rows and require every item, at every depth, to have a name.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.ActionButton;
import nl.oblano.application.swing.components.ArrowButton;
import nl.oblano.application.swing.components.BasePanel;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.HeaderLabel;
import nl.oblano.application.swing.components.InputField;
import nl.oblano.application.swing.components.TextField;
import nl.oblano.application.swing.components.TitledPanel;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.gui.resources.DialogSizes;
import nl.oblano.atm.html.ReportHelper;
import nl.oblano.atm.text.ManagedMessage;
import nl.oblano.exception.AppException;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

/**
 * This class implements the dialog for creating a customized navigation bar.
 */

public final class NavigationDialog extends BaseDialog {


    /**
     * The dialog cannot be resized below 600 by 300 pixels.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(600, 300);

    private static final TextItem NAME_HEADER = TextKeys.keyOf("Header|Name");
    private static final TextItem CONTENT_HEADER = TextKeys.keyOf("Header|Content");

    private static final TextItem MENU_TEXT = TextKeys.keyOf("Text|Menu");
    private static final TextItem EMPTY_MENU_TEXT = TextKeys.keyOf("Text|EmptyMenu");
    private static final TextItem SHOW_CONTENT_LABEL = TextKeys.keyOf("Field|ShowContentOnPage");


    private final NavigationEditorPanel navigationEditor;
    /**
     * Kept so the inner classes can reach the family tree, its controller and the genealogy data.
     */
    private final MainWindow application;

    /**
     * Result of the current showing; null until accept succeeds.
     */
    private List<NavigationItem> navigationItems;


    public NavigationDialog(final MainWindow application) {

        super(application);

        this.application = application;

        setTitleSource(TextKeys.keyOf("Title|NavigationBarSetup"));

        setResizable(true);
        setMinimumSize(MINIMUM_SIZE);

        this.navigationEditor = new NavigationEditorPanel();
        // The third button is created as the apply button but carries the Preview label.
        setApplyText(TextKeys.keyOf("Button|Preview"));
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getApplyButton(), getCancelButton());

        add(this.navigationEditor, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        initialize(CheckKind.NAVIGATION.getKey());

    }


    public List<NavigationItem> getNavigationItems() {
        return this.navigationItems;
    }


    @Override
    public String getDialogName() {
        return "NavigationDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Reloading creates fresh rows, so edits left over from a cancelled showing are
            // discarded.
            this.navigationItems = null;
            this.navigationEditor.loadNavigation();
        }
        super.setVisible(visible);
    }

    /**
     * Performs additional actions before closing dialog.
     */
    @Override
    protected void accept() {

        try {

            // If collectItems throws, the assignment and the hide are skipped, so the dialog stays
            // open and navigationItems stays null.
            this.navigationItems = this.navigationEditor.collectItems();

            setVisible(false);

        } catch(AppException e) {

            Dialogs.showWarning(this, e.getTextItem());

        }

    }


    /**
     * Builds HTML from the current, unsaved rows and writes it to Preview/Navigation.html under
     * the configured output folder, creating the folder first, then opens the file. Nothing is
     * stored in the family tree. A validation AppException is shown as a warning with its text,
     * and any other exception goes to the exception dialog.
     */
    @Override
    protected void showHelp() {

        try {

            final List<NavigationItem> navigationItems = this.navigationEditor.collectItems();
            final String html = this.application.getFamilyTreeController().getNavigationBuilder().createHtml(navigationItems);

            final File requestedFolder = this.application.getFamilyTreeController().getSettings().getOutputFolder();
            final File previewFile = new File(requestedFolder, "Preview/Navigation.html");

            FileNames.makeDirectories(previewFile.getParentFile());
            ReportHelper.writeText(previewFile, html);

            Dialogs.openFile(previewFile);

        } catch(AppException e) {
            Dialogs.showWarning(this, e.getTextItem());
        } catch(Exception e) {
            Dialogs.showException(this, e);
        }

    }


    /**
     * Owns the whole edit state: the root rows, the stack of levels being viewed and the buttons
     * that act on the top level.
     */
    private class NavigationEditorPanel extends TitledPanel {


        private final BasePanel levelContainer;
        private final ActionButton addButton;
        private final ActionButton modifyButton;
        private final ActionButton removeButton;
        private final ActionButton moveUpButton;
        private final ActionButton moveDownButton;
        private final ActionButton defaultsButton;

        /**
         * The same list object the root level displays, so row changes made through rootLevel also
         * appear here and collectItems sees them.
         */
        private final List<NavigationRow> rows;
        /**
         * Levels opened so far, with the root at index 0; the last entry is the one on screen.
         */
        private final List<NavigationLevelPanel> levelStack;

        /**
         * Attached to every row's radio button so that selecting a row re-enables the buttons to
         * match.
         */
        private final ActionListener rowListener;

        /**
         * Replaced on every rebuild; the defaults button is enabled only while this exact instance
         * is on top.
         */
        private NavigationLevelPanel rootLevel;


        NavigationEditorPanel() {

            this.rows = new ArrayList<>();
            this.levelStack = new ArrayList<>();
            this.rowListener = new RefreshListener();

            final ItemActionListener itemListener = new ItemActionListener(this.rowListener);

            this.addButton = new ActionButton(TextKeys.keyOf("Button|Add"));
            this.addButton.addActionListener(itemListener);
            this.modifyButton = new ActionButton(TextKeys.keyOf("Button|Modify"));
            this.modifyButton.addActionListener(itemListener);
            this.removeButton = new ActionButton(TextKeys.keyOf("Button|Remove"));
            this.removeButton.addActionListener(itemListener);
            this.moveUpButton = new ActionButton(DialogSizes.MOVE_UP);
            this.moveUpButton.addActionListener(itemListener);
            this.moveDownButton = new ActionButton(DialogSizes.MOVE_DOWN);
            this.moveDownButton.addActionListener(itemListener);
            this.defaultsButton = new ActionButton(TextKeys.keyOf("Button|DefaultItems"));
            this.defaultsButton.addActionListener(itemListener);

            final ButtonPanel buttonPanel =
                    new ButtonPanel(false, new AbstractButton[]{this.addButton, this.modifyButton, this.removeButton,
                            this.moveUpButton, this.moveDownButton, this.defaultsButton});

            this.levelContainer = new BasePanel();

            add(ScrollPaneHelper.createScrollPane(this.levelContainer, new Dimension(900, 200)), BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);

        }


        public void loadNavigation() {
            rebuild(NavigationDialog.this.application.getFamilyTree().getNavigationItems());
        }

        public void loadDefaults() {
            rebuild(NavigationDialog.this.application.getFamilyTreeController().getNavigationBuilder().createDefaultItems());
        }

        /**
         * Refills the shared rows list in place rather than replacing it, then wraps it in a new
         * root level and shows it, dropping any opened menus. Child rows of menus are built
         * recursively inside each NavigationRow.
         */
        private void rebuild(final List<NavigationItem> items) {

            this.rows.clear();

            for(final NavigationItem item : items) {
                this.rows.add(new NavigationRow(NavigationDialog.this.application, item, this.rowListener));
            }

            this.rootLevel = new NavigationLevelPanel(TextKeys.keyOf("Header|NavigationBar"), this.rows);

            showRoot();

        }

        public void showRoot() {
            this.levelStack.clear();
            pushLevel(this.rootLevel);
        }

        public void pushLevel(final NavigationLevelPanel level) {
            this.levelStack.add(level);
            showLevel(level);
        }

        /**
         * Removes the top level and shows the one below it. It is reached only from back buttons,
         * which exist only on menu levels, and those levels are entered through pushLevel above
         * another level.
         */
        public void popLevel() {
            this.levelStack.remove(this.levelStack.size() - 1);
            showLevel(this.levelStack.getLast());
        }

        /**
         * refreshRows comes first so descriptions match edits made elsewhere. For example, after
         * the first child is added inside a submenu and the user goes back, the parent's menu row
         * switches from the empty-menu text to the menu text. The title is also recomputed, so a
         * renamed menu shows its new name.
         */
        private void showLevel(final NavigationLevelPanel level) {
            level.refreshRows();
            setTitle(level.getTitle());
            this.levelContainer.removeAll();
            this.levelContainer.add(level);
            updateButtons();
            revalidate();
            repaint();
        }

        /**
         * Finds the index of the selected row on the top level. With three rows and the second
         * selected (index 1), modify, remove, up (1 > 0) and down (1 < 2) are all enabled. With
         * the third selected (index 2), down is disabled. With none selected (-1), all four are
         * off. Defaults is enabled only on the root level.
         */
        public void updateButtons() {
            if (this.levelStack.isEmpty()) {
                return;
            }
            int selectedIndex = -1;
            int index = 0;
            final NavigationLevelPanel currentLevel = this.levelStack.get(this.levelStack.size() - 1);
            for (final NavigationRow row: currentLevel.getRows()) {
                if (row.isSelected()) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }
            this.modifyButton.setEnabled(selectedIndex != -1);
            this.removeButton.setEnabled(selectedIndex != -1);
            this.moveUpButton.setEnabled(selectedIndex > 0);
            this.moveDownButton.setEnabled(selectedIndex > -1 && selectedIndex < currentLevel.getRows().size() - 1);
            this.defaultsButton.setEnabled(currentLevel == this.rootLevel);
        }


        /**
         * Walks only the root rows; nested items come from each menu row's recursive buildItem.
         * Rows whose buildItem gives null are left out, and the whole tree is then validated.
         */
        public List<NavigationItem> collectItems() throws AppException {

            final List<NavigationItem> items = new ArrayList<>();

            for(final NavigationRow row : this.rows) {
                final NavigationItem item = row.buildItem();
                if(item != null) {
                    items.add(item);
                }
            }

            validateItems(items);

            return items;

        }

        /**
         * Recurses into menus, so the first item without a name at any depth aborts collection
         * with an AppException.
         */
        private void validateItems(final List<NavigationItem> items) throws AppException {

            for(final NavigationItem item : items) {

                if(item.getName().isEmpty()) {
                    throw new AppException(TextKeys.keyOf("Msg|NavigationItemWithoutName"));
                }

                if(item.getType() == NavigationItem.Type.MENU) {
                    validateItems(item.getItems());
                }

            }

        }


        // *** Listeners - Inner Classes ***


        private class ItemActionListener implements ActionListener {


            private final ActionListener rowListener;

            /**
             * Created on the first add or modify and reused afterwards.
             */
            private NavigationItemDialog itemDialog;


            ItemActionListener(final ActionListener rowListener) {
                this.rowListener = rowListener;
            }


            @Override
            public void actionPerformed(final ActionEvent event) {

                if (levelStack.isEmpty()) {
                    return;
                }

                final NavigationLevelPanel currentLevel = levelStack.getLast();
                // Null when no row is selected. updateButtons enables modify, remove and the move
                // buttons only while a row is selected.
                final NavigationRow selectedRow = currentLevel.getSelectedRow();

                if(event.getSource() == addButton || event.getSource() == modifyButton) {

                    final NavigationItem currentItem;
                    if(event.getSource() == addButton) {
                        currentItem = null;
                    } else {
                        // Starts from the row's current field values so an unsaved name edit
                        // carries into the item dialog, falling back to the original item when
                        // buildItem gives null.
                        final NavigationItem editedItem = selectedRow.buildItem();
                        currentItem = editedItem != null ? editedItem : selectedRow.getItem();
                    }

                    if (this.itemDialog == null) {
                        this.itemDialog = new NavigationItemDialog(NavigationDialog.this.application);
                    }

                    this.itemDialog.show(currentItem, currentLevel == rootLevel);

                    // The new row is built from the dialog's item, so a modified menu gets fresh
                    // child rows and a fresh level panel.
                    if(!this.itemDialog.isCancelled()) {
                        final NavigationRow row =
                                new NavigationRow(NavigationDialog.this.application, this.itemDialog.getItem(), this.rowListener);
                        if(event.getSource() == addButton) {
                            // addRow also selects the new row, so the next button action targets
                            // it.
                            currentLevel.addRow(row);
                        } else {
                            currentLevel.replaceRow(selectedRow, row);
                        }
                    }

                } else if(event.getSource() == removeButton) {

                    currentLevel.removeRow(selectedRow);

                } else if(event.getSource() == moveUpButton) {

                    currentLevel.moveRowUp(selectedRow);

                } else if(event.getSource() == moveDownButton) {

                    currentLevel.moveRowDown(selectedRow);

                } else if(event.getSource() == defaultsButton) {

                    // Replaces every row with the builder's default items, discarding all edits;
                    // this button is enabled only on the root level.
                    loadDefaults();

                }

                // Runs after every action so the enabled buttons match the new selection and
                // positions.
                updateButtons();

            }

        }

        /**
         * Keeps the buttons in step when the user selects a row by its radio button.
         */
        private class RefreshListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                updateButtons();
            }

        }

    }


    /**
     * Lays out one level's rows in a grid. The rows list is shared, not copied: the root level
     * uses the editor's rows and a menu level uses its row's children. Adds, removes and moves
     * here therefore change what buildItem later collects.
     */
    private class NavigationLevelPanel extends BasePanel {


        private final TextItem header;
        private final TextField menuTitleField;
        private final List<NavigationRow> rows;
        /**
         * Only controls whether a back button is added.
         */
        private final boolean isMenuEditor;

        private final BackListener backListener;

        /**
         * Each level has its own group, so radio buttons are exclusive within a level and a
         * selection on one level leaves another level's selection alone.
         */
        private final ButtonGroup buttonGroup;


        NavigationLevelPanel(final TextItem header, final List<NavigationRow> rows) {
            this(header, null, rows, false);
        }

        /**
         * A menu level takes its title from the menu's name field. isMenuEditor only controls
         * whether a back button is shown.
         */
        NavigationLevelPanel(final TextField menuTitleField, final List<NavigationRow> rows, final boolean isMenuEditor) {
            this(null, menuTitleField, rows, isMenuEditor);
        }

        NavigationLevelPanel(final TextItem header,
                             final TextField menuTitleField, final List<NavigationRow> rows, final boolean isMenuEditor) {

            this.header = header;
            this.menuTitleField = menuTitleField;
            this.rows = rows;
            this.isMenuEditor = isMenuEditor;

            this.buttonGroup = new ButtonGroup();

            // Four columns: radio button, name, content and the optional open-menu button.
            setLayout(new MigLayout("insets 0, gapx 10, gapy 2!", "[pref][grow][grow][pref]"));

            for (final NavigationRow row: this.rows) {
                this.buttonGroup.add(row.getRadioButton());
            }

            this.backListener = new BackListener();

            rebuild();

        }


        /**
         * A menu level reads its parent row's name field at call time; a menu named "Family" gets
         * the Header|MenuOf message with "Family".
         */
        public TextItem getTitle() {
            if(this.header != null) {
                return this.header;
            } else {
                return new KeyedMessage("Header|MenuOf", this.menuTitleField.getInputText());
            }
        }

        public void addRow(final NavigationRow row) {
            this.rows.add(row);
            this.buttonGroup.add(row.getRadioButton());
            this.buttonGroup.setSelected(row.getRadioButton().getModel(), true);
            rebuild();
        }

        /**
         * oldRow must be in this level; otherwise indexOf gives -1 and List.set throws
         * IndexOutOfBoundsException.
         */
        public void replaceRow(final NavigationRow oldRow, final NavigationRow newRow) {
            final int index = this.rows.indexOf(oldRow);
            this.rows.set(index, newRow);
            this.buttonGroup.remove(oldRow.getRadioButton());
            this.buttonGroup.add(newRow.getRadioButton());
            this.buttonGroup.setSelected(newRow.getRadioButton().getModel(), true);
            rebuild();
        }

        public List<NavigationRow> getRows() {
            return this.rows;
        }

        public void removeRow(final NavigationRow row) {
            this.rows.remove(row);
            this.buttonGroup.remove(row.getRadioButton());
            rebuild();
        }

        public NavigationRow getSelectedRow() {
            for(final NavigationRow row : this.rows) {
                if(row.isSelected()) {
                    return row;
                }
            }
            return null;
        }

        /**
         * For rows [A, B, C], moving C removes index 2 and inserts it at 1, giving [A, C, B]. The
         * first row returns early. The radio button moves with the row, so the selection follows
         * it.
         */
        public void moveRowUp(final NavigationRow row) {
            final int index = this.rows.indexOf(row);
            if(index == 0) {
                return;
            }
            this.rows.remove(index);
            this.rows.add(index - 1, row);
            rebuild();
        }

        public void refreshRows() {
            for(final NavigationRow row : this.rows) {
                row.refreshContent();
            }
        }

        /**
         * Mirrors moveRowUp: [A, B, C] with A moved becomes [B, A, C], and the last row returns
         * early.
         */
        public void moveRowDown(final NavigationRow row) {
            final int index = this.rows.indexOf(row);
            if(index == this.rows.size() - 1) {
                return;
            }
            this.rows.remove(index);
            this.rows.add(index + 1, row);
            rebuild();
        }

        /**
         * Recreates the grid from the list order. The header row skips the radio column. Rows with
         * an open-menu button put it in the fourth column, and the others wrap after the content
         * field. The back button is created anew each time but shares one listener.
         */
        private void rebuild() {
            removeAll();
            add(new HeaderLabel(NAME_HEADER), "skip 1, gapbottom 10");
            add(new HeaderLabel(CONTENT_HEADER), "wrap");
            for(final NavigationRow row : this.rows) {
                add(row.getRadioButton());
                add(row.getNameField(), "growx, pushx");
                if (row.getChildrenButton() != null) {
                    add(row.getContentField(), "growx, pushx");
                    add(row.getChildrenButton(), "wrap");
                } else {
                    add(row.getContentField(), "growx, pushx, wrap");
                }
            }
            if(this.isMenuEditor) {
                final ArrowButton backButton = new ArrowButton(DialogSizes.BACK);
                backButton.addActionListener(this.backListener);
                add(backButton, "gaptop 15");
            }
            revalidate();
            repaint();
        }


        // *** Listeners - Inner Classes ***


        private class BackListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                NavigationDialog.this.navigationEditor.popLevel();
            }

        }

    }


    /**
     * Connects one NavigationItem to its editing components; the item itself is never changed, and
     * current values are produced by buildItem.
     */
    private class NavigationRow {


        private final JRadioButton radioButton;
        private final TextField nameField;
        private final TextField contentField;
        /**
         * Set only for menu items and null otherwise, which is how the level layout tells menu
         * rows apart.
         */
        private ArrowButton childrenButton;

        private final MainWindow application;
        private final NavigationItem item;
        private final List<NavigationRow> children;


        NavigationRow(final MainWindow application, final NavigationItem item, final ActionListener rowListener) {

            this.children = new ArrayList<>();

            this.application = application;
            this.item = item;

            this.radioButton = new JRadioButton();
            this.radioButton.addActionListener(rowListener);
            this.nameField = new InputField(application, 20);
            this.contentField = new TextField(application, 40);
            // Read-only, yet for page items buildItem takes the page from this text, so a page
            // changes only through the item dialog.
            this.contentField.setEditable(false);

            this.radioButton.setSelected(false);
            this.nameField.setText(item.getName());
            this.contentField.setText(describeItem(item));

            // A menu's level panel is created once here and shares the children list and this
            // row's name field. Opening the menu again shows the same panel, so its edits persist
            // until the row is replaced.
            if(item.getType() == NavigationItem.Type.MENU) {
                for(final NavigationItem child : item.getItems()) {
                    this.children.add(new NavigationRow(application, child, rowListener));
                }
                this.childrenButton = new ArrowButton(DialogSizes.OPEN_MENU);
                this.childrenButton.addActionListener(
                        new OpenMenuListener(new NavigationLevelPanel(this.nameField, this.children, true)));
            }

        }


        public NavigationItem getItem() {
            return this.item;
        }


        public JRadioButton getRadioButton() {
            return this.radioButton;
        }


        public TextField getNameField() {
            return this.nameField;
        }


        public TextField getContentField() {
            return this.contentField;
        }


        public ArrowButton getChildrenButton() {
            return this.childrenButton;
        }


        /**
         * Describes the item built from the current fields, falling back to the original item when
         * buildItem gives null.
         */
        public void refreshContent() {
            final NavigationItem currentItem = buildItem();
            this.contentField.setText(describeItem(currentItem != null ? currentItem : this.item));
        }


        public boolean isSelected() {
            return this.radioButton.isSelected();
        }


        /**
         * Switches on the original item's type. Menus take the current name, keep the show-content
         * flag and recurse into child rows. Pages take the name plus the content field's text.
         * Tree and genealogy items keep the person ID. Any other type gives null, which callers
         * skip.
         */
        public NavigationItem buildItem() {

            final String name = this.nameField.getInputText();

            switch(this.item.getType()) {
                case MENU:
                    final List<NavigationItem> items = new ArrayList<>();
                    for(final NavigationRow row : this.children) {
                        final NavigationItem childItem = row.buildItem();
                        if(childItem != null) {
                            items.add(childItem);
                        }
                    }
                    return new NavigationItem(name, this.item.isShowContent(), items);
                case STANDARD_PAGE:
                case USER_PAGE:
                    return new NavigationItem(this.item.getType(), name, this.contentField.getInputText());
                case ANCESTOR_TREE:
                case DESCENDANT_TREE:
                case GENEALOGY:
                    return new NavigationItem(this.item.getType(), name, this.item.getPersonId());
            }

            return null;

        }

        /**
         * A menu with children and show-content set reads as the menu text followed by " - " and
         * the show-content label. Person items read as the person's name followed by " (ID #" and
         * the ID and ")", inside the matching title message, with a translated fallback when no
         * person has that ID.
         */
        private String describeItem(final NavigationItem item) {

            switch(item.getType()) {
                case MENU:
                    final String suffix;
                    if(item.isShowContent()) {
                        suffix = " - " + SHOW_CONTENT_LABEL.toString();
                    } else {
                        suffix = "";
                    }
                    if(item.getItems().isEmpty()) {
                        return EMPTY_MENU_TEXT.toString() + suffix;
                    } else {
                        return MENU_TEXT.toString() + suffix;
                    }
                case STANDARD_PAGE:
                case USER_PAGE:
                    return item.getPage();
                case ANCESTOR_TREE:
                case DESCENDANT_TREE:
                case GENEALOGY:
                    final Person person = this.application.getGenealogyData().getPerson(item.getPersonId());
                    final String personName;
                    if(person != null) {
                        personName = person.toString();
                    } else {
                        personName = Messages.translate("Text|Unknown|Person", item.getPersonId());
                    }
                    final String description = personName + " (ID #" + item.getPersonId() + ")";
                    if(item.getType() == NavigationItem.Type.ANCESTOR_TREE) {
                        return new ManagedMessage("Title|AncestorTreeOf", description).toString();
                    } else if(item.getType() == NavigationItem.Type.DESCENDANT_TREE) {
                        return new ManagedMessage("Title|DescendantTreeOf", description).toString();
                    } else {
                        return new ManagedMessage("Title|GenealogyOf", description).toString();
                    }
            }

            // Reached only for types the switch does not list.
            return "";

        }


        // *** Listeners - Inner Classes ***


        private class OpenMenuListener implements ActionListener {


            private final NavigationLevelPanel menu;


            OpenMenuListener(final NavigationLevelPanel menu) {
                this.menu = menu;
            }


            /**
             * Pushes this row's own menu level onto the editor's stack, showing it above the level
             * that holds the row.
             */
            @Override
            public void actionPerformed(final ActionEvent event) {
                NavigationDialog.this.navigationEditor.pushLevel(this.menu);
            }

        }

    }

}
