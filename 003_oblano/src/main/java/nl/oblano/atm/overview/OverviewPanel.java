/*
 * Builds the overview of all persons as a table over every OverviewItem, configured from the
 * stored "Overview" column settings and placed in a sunken scroll pane. Enter and double-click go
 * to a person, and right-click opens a context menu. A separate popup tool bar with column, show,
 * find, reload and check actions is exposed through getToolBar. The panel registers with the main
 * window's event manager and the family tree controller's event support, so that the inherited
 * handling keeps rows in sync. The extra handling here selects persons and reapplies column
 * visibility. refresh writes the table's column settings back under the same "Overview" key.
 */
package nl.oblano.atm.overview;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;

import nl.oblano.application.action.ViewTableColumnsAction;
import nl.oblano.application.component.basic.PopupMenu;
import nl.oblano.application.component.basic.PopupToolBar;
import nl.oblano.application.component.basic.ToolBarBase;
import nl.oblano.application.data.settings.ColorChangedEvent;
import nl.oblano.application.gui.ContextMenuManager;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.atm.action.ActionIds;
import nl.oblano.atm.action.FindAction;
import nl.oblano.atm.action.FindNextAction;
import nl.oblano.atm.action.FindPreviousAction;
import nl.oblano.atm.action.PersonAction;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.gui.editor.EditorContext;
import nl.oblano.atm.gui.editor.action.PersonPopupAction;
import nl.oblano.atm.gui.editor.action.ReloadAction;
import nl.oblano.atm.gui.editor.action.ShowPersonAction;
import nl.oblano.atm.gui.view.PersonDoubleClickListener;
import nl.oblano.atm.gui.view.PersonMenuItem;
import nl.oblano.atm.kinship.PersonList;

/**
 * The overview panel. This is a panel with a table of all persons.
 */
public final class OverviewPanel extends AbstractOverviewPanel {

    private final OverviewTable table;
    private final ToolBarBase toolBar;

    private final EditorContext app;
    private final List<OverviewItem> overviewItems;

    public OverviewPanel(final EditorContext app) {
        super(app);
        this.app = app;
        // This one item list is used to build the table and is configured again in place when
        // column visibility changes.
        this.overviewItems = OverviewItem.getAll();

        // Settings are applied in two passes before the table is built: first the whole stored
        // list is matched by id, then each item receives its own looked-up setting.
        applySettings(overviewItems, app.getSettings().getColumnSettings("Overview"));
        for (OverviewItem item: overviewItems) {
            item.applyColumnSetting(app.getSettings().getColumnSetting("Overview", item.getId()));
        }
        table = new OverviewTable(overviewItems, app.getMainWindow().getFamilyTreeController().getColorManager());
        // The table constructor sets single selection, so this call must come after construction
        // to allow multiple intervals.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scrollPane = ScrollPaneHelper.createScrollPane(table);
        scrollPane.setBorder(ScrollPaneHelper.getSunkenBorder());
        add(scrollPane);

        // WHEN_IN_FOCUSED_WINDOW makes Enter trigger the action whenever the window has focus, not
        // only the table. The string key links the input map entry to the action map entry below.
        table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "GoToPersonAction");
        table.getActionMap().put("GoToPersonAction", app.getMainWindow().getActionManager().getAction("GoToPersonAction"));

        table.addMouseListener(new PersonDoubleClickListener(app.getMainWindow()));
        table.addMouseListener(new PopupMouseAdapter(app));

        // The tool bar is only stored and returned by getToolBar; it is not added to this panel
        // here. The call needs app and table already assigned.
        toolBar = createPopupMenu(table);
        // Registration comes last, once the table exists, because a source may call back during
        // registration; PersonItemRegistry.addListener does so at once with a MAP_CHANGED event.
        app.getMainWindow().getEventManager().addListener(this);
        app.getMainWindow().getFamilyTreeController().getEventSupport().addListener(this);
    }

    public ToolBarBase getToolBar() {
        return toolBar;
    }

    @Override
    public void refresh() {
        app.getSettings().storeColumnSettings("Overview", table.getColumnSettings());
    }

    @Override
    public void handleEvent(final EventObject evt) {

        // The inherited handling runs first, so rows are already added or removed before a
        // selection is attempted below.
        super.handleEvent(evt);

        if (evt.getSource() instanceof PersonList) {

            // Reacts to any event whose source is a PersonList, whatever the event class. The
            // person is turned into its row item through the shared item map.
            Person person = ((PersonList)evt.getSource()).getPerson();
            getTable().selectItem(getItemMap().get(person));

        } else if (evt instanceof ColorChangedEvent) {

            ColorChangedEvent e = (ColorChangedEvent)evt;
            // This key is the one given to ViewTableColumnsAction in the tool bar. Here the first
            // pass uses the table's current column settings instead of the stored ones, and
            // setItems then rebuilds the columns.
            if (e.getKey().equals("Column.Visibility")) {
                applySettings(overviewItems, table.getColumnSettings());
                for (OverviewItem item: overviewItems) {
                    item.applyColumnSetting(app.getSettings().getColumnSetting("Overview", item.getId()));
                }
                table.setItems(overviewItems);
            }

        }

    }

    @Override
    public OverviewTable getTable() {
        return table;
    }

    /**
     * Creates a popup tool bar with actions for the table.
     * @param table    the table
     * @return PopupToolBar    the popup tool bar
     */
    private PopupToolBar createPopupMenu(final OverviewTable table) {

        // Find, find next and find previous all receive this same finder over the table.
        PersonFinder finder = new PersonFinder(table);

        PopupToolBar toolBar = new PopupToolBar();
        toolBar.add(new ViewTableColumnsAction(app, "Column.Visibility"));
        toolBar.add(new ShowPersonAction(app));
        toolBar.addSeparator();
        toolBar.add(new FindAction(app, finder));
        toolBar.add(new FindNextAction(app, finder));
        toolBar.add(new FindPreviousAction(app, finder));
        toolBar.addSeparator();
        toolBar.add(new ReloadAction(app));
        toolBar.addSeparator();
        // The check action is looked up in the action manager by the id derived from
        // CheckKind.PERSON_LIST.
        toolBar.add(app.getMainWindow().getActionManager().getAction(ActionIds.forKind(CheckKind.PERSON_LIST)));

        return toolBar;

    }

    /**
     * Each adapter builds one context menu, registers it with ContextMenuManager, and reuses it
     * for every popup.
     */
    private static class PopupMouseAdapter extends MouseAdapter {

        private final PopupMenu menuItems;

        public PopupMouseAdapter(final EditorContext app) {
            menuItems = new PopupMenu();
            menuItems.add(new PersonMenuItem(app.getMainWindow().getActionManager().getAction("GoToPersonAction")));
            menuItems.add(new PersonPopupAction(app));
            ContextMenuManager.getInstance().register(menuItems);
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
            // All three mouse callbacks call showPopup, because Swing reports the popup trigger on
            // press on some platforms and on release on others.
            showPopup(e);
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(final MouseEvent e) {
            OverviewTable table = (OverviewTable)e.getSource();
            if (table.isEnabled() && e.isPopupTrigger()) {
                // The selection is read only after HelpUtils.selectRowAt has run for this event.
                HelpUtils.selectRowAt(table, e);
                if (!table.getSelectedItems().isEmpty()) {
                    Person person = null;
                    // A person is passed only when exactly one item is selected. With several
                    // items selected, the menu items receive null.
                    if (table.getSelectedItems().size() == 1) {
                        person = ((PersonItem)table.getSelectedItem()).getPerson();
                    }
                    // PersonMenuItem entries and their PersonAction get the person, while a plain
                    // menu item whose action is PersonPopupAction is told to update.
                    for (MenuElement menu: menuItems.getSubElements()) {
                        if (menu instanceof PersonMenuItem) {
                            ((PersonMenuItem)menu).setPerson(person);
                            if (((PersonMenuItem)menu).getPersonAction() instanceof PersonAction) {
                                ((PersonAction)((PersonMenuItem)menu).getPersonAction()).setPerson(person);
                            }
                        } else if ((menu instanceof JMenuItem) && ((JMenuItem)menu).getAction() instanceof PersonPopupAction) {
                            ((PersonPopupAction)((JMenuItem)menu).getAction()).update();
                        }
                    }
                    // The menu appears only when at least one item is selected.
                    menuItems.show(e);
                }
            }
        }

    }

}
