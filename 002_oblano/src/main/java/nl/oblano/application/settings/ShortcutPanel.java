/*
 * Lists the menu-bar items with their shortcuts in a single-selection table and lets the user
 * change them one at a time through a dialog. load walks every top-level menu and its submenus and
 * fills the table with a new MenuItemShortcut built from each collected one. It leaves out items
 * without an action command and items whose AppAction is always enabled or persistent. Edits only
 * change table rows; save later calls applyAccelerator on every row. editShortcut shows the dialog
 * again until the user cancels or picks a keystroke that neither another row nor the main window's
 * input keys already use.
 */
package nl.oblano.application.settings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import nl.oblano.application.MainWindow;
import nl.oblano.application.SampleText;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.data.MenuItemShortcut;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.ListTableModel;
import nl.oblano.application.table.RecordRowSorter;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;
import nl.oblano.util.Equality;

/**
 * Shortcut panel.
 */
@SuppressWarnings("InstanceofIncompatibleInterface")
public final class ShortcutPanel extends SettingsPanel {

    // Private fields
    private final ShortcutTable table;
    /**
     * Created on the first edit and reused for later ones, so one dialog instance serves every
     * edit made while this panel lives.
     */
    private ShortcutDialog shortcutDialog;
    private final MainWindow mainFrame;

    /**
     * Constructor.
     *
     * @param mainFrame the main frame
     */
    public ShortcutPanel(final MainWindow mainFrame) {
        this.mainFrame = mainFrame;
        // The table's editSelected calls back into editShortcut on this panel, so the table must
        // not be used before this panel is fully built.
        table = new ShortcutTable();
        final JScrollPane scrollPane = Borders.wrapInScrollPane(table, defaultSize);
        scrollPane.setBorder(Borders.getInsetBorder());
        add(scrollPane);
        setBorder(new EmptyBorder(20, 7, 15, 7));
    }

    // -----------------------------------------------------------------
    //  Overrides of SettingsPanel
    // -----------------------------------------------------------------

    @Override
    public Translatable getTitle() {
        return Literals.literal("Title|Shortcuts");
    }

    @Override
    public void load() {
        // Rebuilt from the live menu bar on every load, so any row changes not yet saved are
        // thrown away.
        final List<MenuItemShortcut> items = collectShortcuts(mainFrame);
        fillTable(items);
    }

    @Override
    public void validateInput() {
        // No validation needed here
    }

    @Override
    @SuppressWarnings("ChainedMethodCall")
    public void save() {
        // Each row's accelerator is applied in turn; until save runs, edits exist only in the
        // table rows.
        for (final MenuItemShortcut is: getItems()) {
            is.applyAccelerator();
        }
    }

    // -----------------------------------------------------------------
    //  Private methods
    // -----------------------------------------------------------------

    private List<MenuItemShortcut> getItems() {
        return table.getItems();
    }

    /**
     * Clears the table first so a second load doesn't duplicate rows, and adds a new
     * MenuItemShortcut constructed from each collected one rather than the collected object
     * itself.
     */
    private void fillTable(final List<MenuItemShortcut> items) {
        table.clearItems();
        for (final MenuItemShortcut is: items) {
            table.addItem(new MenuItemShortcut(is));
        }
        table.refreshData();
    }

    private void editShortcut() {
        final MenuItemShortcut itemShortcut = table.getSelectedItem();
        final List<MenuItemShortcut> items = table.getItems();
        // Position in the item list, not the view row, since the RecordRowSorter may show rows in
        // a different order; it is used to skip the item itself in the conflict check and to
        // replace it afterwards.
        final int selectedIndex = items.indexOf(itemShortcut);
        if (shortcutDialog == null) {
            shortcutDialog = new ShortcutDialog(getParentDialog());
        }
        shortcutDialog.setShortcut(itemShortcut);
        // After a warning the dialog is shown again with the user's last choice so another key can
        // be picked; the loop ends only on cancel or on an accepted keystroke.
        while (true) {
            shortcutDialog.setVisible(true);
            if (shortcutDialog.isCancelled()) {
                break;
            }
            final MenuItemShortcut edited = shortcutDialog.getShortcut();
            MenuItemShortcut existing = null;
            KeyStroke ks = null;
            boolean matchesApplication = false;
            // A null keystroke or SampleText.NO_KEY_STROKE means the shortcut is being cleared, so
            // both conflict checks are skipped and the edit is always accepted.
            if (edited.getEffectiveKeyStroke() != null && edited.getEffectiveKeyStroke() != SampleText.NO_KEY_STROKE) {
                for (int index = 0; index < items.size(); index++) {
                    // The edited item's own index is skipped, so keeping its current keystroke is
                    // not reported as a clash with itself.
                    if (index != selectedIndex && sameKeyStroke(edited, items.get(index))) {
                        existing = items.get(index);
                        break;
                    }
                }
                ks = edited.getEffectiveKeyStroke();
                matchesApplication = KeyboardShortcuts.getAllInputKeys(mainFrame).contains(ks);
            }
            // A clash with another row is reported first; the application-key warning only appears
            // when no row already holds the keystroke.
            if (existing != null) {
                final KeyStroke existingKs = existing.getEffectiveKeyStroke();
                MessageDialogs.showWarning(getParentDialog(), new MessageKey("Msg|ShortcutExists", KeyboardShortcuts.toText(
                        existingKs),
                        existing.toString()));
            } else if (matchesApplication) {
                MessageDialogs.showWarning(getParentDialog(), new MessageKey("Msg|ShortcutUsedInApplication",
                        KeyboardShortcuts.toText(ks)));
            } else {
                // Replaces the old row object at the same position with the dialog's result.
                items.set(selectedIndex, edited);
                break;
            }
        }
    }

    private static List<MenuItemShortcut> collectShortcuts(final MainWindow mainFrame) {
        final JMenuBar menuBar = mainFrame.getJMenuBar();
        final List<MenuItemShortcut> shortcuts = new ArrayList<>();
        // getMenu can return null for a menu-bar entry that is not a JMenu, hence the null check
        // below.
        for (int menuIndex = 0; menuIndex < menuBar.getMenuCount(); menuIndex++) {
            final JMenu menu = menuBar.getMenu(menuIndex);
            if (menu != null) {
                for (final JMenuItem item: collectMenuItems(menu)) {
                    if (item.getActionCommand() != null) {
                        // Items of such actions are not shown.
                        if (item.getAction() instanceof AppAction) {
                            final AppAction action = (AppAction)item.getAction();
                            if (action.isAlwaysEnabled() || action.isPersistent()) {
                                continue;
                            }
                        }
                        // The top-level menu is passed even for items found in nested submenus,
                        // because collectMenuItems flattens the hierarchy.
                        shortcuts.add(new MenuItemShortcut(menu, item, mainFrame.getApplicationSettings()));
                    }
                }
            }
        }
        return shortcuts;
    }

    private static List<JMenuItem> collectMenuItems(final JMenu menu) {
        final List<JMenuItem> itemList = new ArrayList<>();
        for (int itemIndex = 0; itemIndex < menu.getItemCount(); itemIndex++) {
            final JMenuItem item = menu.getItem(itemIndex);
            // Submenus are entered recursively and are not listed themselves; JMenu.getItem
            // returns null for separators and other non-item components, so those are skipped.
            if (item instanceof JMenu) {
                itemList.addAll(collectMenuItems((JMenu)item));
            } else if (item != null) {
                itemList.add(item);
            }
        }
        return itemList;
    }

    private static boolean sameKeyStroke(final MenuItemShortcut keyStroke1, final MenuItemShortcut keyStroke2) {
        return Equality.equal(keyStroke1.getEffectiveKeyStroke(), keyStroke2.getEffectiveKeyStroke());
    }

    private class ShortcutTable extends DataTable<MenuItemShortcut> {

        ShortcutTable() {
            super(new ShortcutTableModel());
            // Sorting goes through the RecordRowSorter, so view and model row order can differ.
            setRowSorter(new RecordRowSorter<>(getShortcutModel()));
            setVisibleRowCount(10);
            setRowSelectionAllowed(true);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        public ShortcutTableModel getShortcutModel() {
            return (ShortcutTableModel)super.getModel();
        }

        @Override
        public void editSelected() {
            // With nothing selected there is nothing to edit. After editing, the selection is
            // cleared.
            if (getSelectedItem() == null) {
                return;
            }
            editShortcut();
            clearSelection();
        }

        @Override
        public TableModel getModel() {
            return getShortcutModel();
        }

    }

    private static class ShortcutTableModel extends ListTableModel<MenuItemShortcut> {

        /**
         * Message keys, not display text; getColumnName translates them each time it is called.
         */
        private static final String[] headers;

        static {
            headers = new String[]{"Header|Menu", "Header|Item", "Header|Shortcut"};
        }

        @Override
        public int getColumnCount() {
            return headers.length;
        }

        @Override
        public String getColumnName(final int column) {
            return Messages.getText(headers[column]);
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            // Column 0 is the menu text, column 1 the item text and column 2 the accelerator text;
            // any other index gives an empty string.
            final MenuItemShortcut itemShortcut = getItemAt(row);
            String value;
            switch (column) {
                case 0:
                    value = itemShortcut.getMenuText();
                    break;
                case 1:
                    value = itemShortcut.getItemText();
                    break;
                case 2:
                    value = itemShortcut.getAcceleratorText();
                    break;
                default:
                    value = "";
            }
            return value;
        }

    }

}
