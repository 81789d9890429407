/*
 * Lists relatives in the main window, in a table that allows several selected rows. Rows come from
 * the shared person model through the base class. When an event's source is a `ModelEvent`, that
 * person's row is selected. Enter, mouse clicks and the first popup entry all use the
 * application's shared "GoToPersonAction". The toolbar is built here but not added to the panel;
 * `getToolBar` hands it to whoever places it. Column layout uses the same "Overview" settings as
 * `PartnersPanel`, and is rebuilt on "Column.Visibility" events.
 */
package nl.oblano.atm.view.person;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;

import nl.oblano.application.action.VisibilityAction;
import nl.oblano.application.data.event.DataEvent;
import nl.oblano.application.gui.component.ActionMenu;
import nl.oblano.application.gui.component.ContentPanel;
import nl.oblano.application.gui.component.ToolBar;
import nl.oblano.application.support.Borders;
import nl.oblano.application.support.MouseUtils;
import nl.oblano.application.support.PopupManager;
import nl.oblano.atm.action.CopyAction;
import nl.oblano.atm.action.ExportAction;
import nl.oblano.atm.action.PersonMenuAction;
import nl.oblano.atm.action.PrintAction;
import nl.oblano.atm.data.general.ListType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.model.ModelEvent;
import nl.oblano.atm.ui.main.MainWindow;
import nl.oblano.atm.ui.main.action.PersonExportAction;
import nl.oblano.atm.ui.action.PersonFilterAction;
import nl.oblano.atm.ui.action.PersonSelectAction;
import nl.oblano.atm.ui.view.GoToPersonListener;
import nl.oblano.atm.ui.view.PersonMenuItem;

/**
 * Panel that lists the relatives of a person.
 */
public final class RelativesPanel extends PersonListPanel {

  /**
   * Table with persons.
   */
  private final PersonTable table;

  /**
   * The toolbar.
   */
  private final ContentPanel toolBar;

  /**
   * Main window in which the panel is displayed.
   */
  private final MainWindow context;

  /**
   * List with table columns.
   */
  private final List<Column> columns;


  /**
   * Constructor.
   *
   * @param mainWindow context in which the panel is displayed
   */
  @SuppressWarnings("this-escape")
  public RelativesPanel(final MainWindow mainWindow) {

    super();
    this.context = mainWindow;
    this.columns = Column.getRelativesColumns();
    // Two passes: stored settings are first matched by id, then each column's own stored setting
    // is applied last and wins.
    applySettings(this.columns, mainWindow.getSettings().getColumnSettings("Overview"));
    for (final Column column: this.columns) {
      column.apply(mainWindow.getSettings().getColumnSetting("Overview", column.getId()));
    }
    this.table = new PersonTable(this.columns, mainWindow.getApplication().getData().getPersonModel());
    // Multiple selection is why the popup handler distinguishes one selected row from several.
    this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    final JScrollPane scrollPane = Borders.createScrollPane(this.table);
    scrollPane.setBorder(Borders.createBorder());
    add(scrollPane);
    // `WHEN_FOCUSED` makes Enter work only while the table has focus. The key name links this
    // entry to the shared action registered just below.
    this.table.getInputMap(JComponent.WHEN_FOCUSED)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "GoToPersonAction");
    this.table.getActionMap()
            .put("GoToPersonAction",
                 mainWindow.getApplication().getActionManager().getAction("GoToPersonAction"));
    // Mouse navigation to a person is handled by `GoToPersonListener`. The popup listener added
    // next handles only the context menu.
    this.table.addMouseListener(new GoToPersonListener(mainWindow.getApplication()));
    this.table.addMouseListener(new RelativesPopupListener(mainWindow));
    // Built but not added to this panel; it is exposed through `getToolBar`.
    this.toolBar = createToolBar(this.table);
    mainWindow.getApplication().getEventManager().addListener(this);
    mainWindow.getApplication().getData().getEvents().addListener(this);
  }

  /**
   * Returns the tool bar of the panel.
   *
   * @return the tool bar of the panel
   */
  public ContentPanel getToolBar() {

    return this.toolBar;
  }

  /**
   * Saves the settings of the panel.
   */
  @Override
  public void saveSettings() {

    // Shares the "Overview" key read in the constructor, so a saved layout is restored next time.
    this.context.getSettings().saveColumnSettings("Overview", this.table.getColumnSettings());
  }

  @Override
  public void handleEvent(final EventObject event) {
    // The base class updates rows first, so the row lookup below sees the current map.
    super.handleEvent(event);
    // Tests the event's source rather than the event itself. The person named there is looked up
    // in the base class map, and that row is selected.
    if (event.getSource() instanceof ModelEvent) {
      final ModelEvent modelEvent = (ModelEvent)event.getSource();
      final Person person = modelEvent.getPerson();
      getTable().select(getRows().get(person));
    } else if (event instanceof DataEvent) {
      final DataEvent dataEvent = (DataEvent)event;
      // Matches the name given to the `VisibilityAction` on the toolbar. The table's current
      // settings are applied first, then the stored per-column ones, and the result is pushed back
      // to the table.
      if (dataEvent.getName().equals("Column.Visibility")) {
        applySettings(this.columns, this.table.getColumnSettings());
        for (final Column column: this.columns) {
          column.apply(this.context.getSettings().getColumnSetting("Overview", column.getId()));
        }
        this.table.setColumns(this.columns);
      }
    }
  }

  /**
   * Returns the table of this panel.
   *
   * @return the table of this panel
   */
  @Override
  public PersonTable getTable() {

    return this.table;
  }

  /**
   * Creates the toolbar.
   *
   * @param table the table
   *
   * @return the toolbar
   */
  private ToolBar createToolBar(final PersonTable table) {

    // One helper is shared by the copy, export and print actions, so all three work on this table.
    final TableActionHelper helper = new TableActionHelper(table);

    final ToolBar toolBar = new ToolBar();
    toolBar.add(new VisibilityAction(this.context, "Column.Visibility"));
    toolBar.add(new PersonFilterAction(this.context));
    toolBar.addSeparator();
    toolBar.add(new CopyAction(this.context, helper));
    toolBar.add(new ExportAction(this.context, helper));
    toolBar.add(new PrintAction(this.context, helper));
    toolBar.addSeparator();
    toolBar.add(new PersonExportAction(this.context));
    toolBar.addSeparator();
    toolBar.add(this.context.getApplication().getActionManager().getPersonListAction(ListType.PERSON_LIST, true));

    return toolBar;
  }


  /**
   * Popup listener for the relatives table.
   */
  private static class RelativesPopupListener extends MouseAdapter {

    /**
     * Popup menu.
     */
    private final ActionMenu popupMenu;


    /**
     * Constructor.
     *
     * @param mainWindow context of the listener
     */
    public RelativesPopupListener(final MainWindow mainWindow) {

      super();
      this.popupMenu = new ActionMenu();
      // Wraps the shared go-to action in a `PersonMenuItem` so the handler below can pass it a
      // person.
      this.popupMenu.add(
              new PersonMenuItem(
                      mainWindow.getApplication().getActionManager().getAction("GoToPersonAction")));
      this.popupMenu.add(new PersonSelectAction(mainWindow));
      PopupManager.getInstance().register(this.popupMenu);
    }

    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {

      handlePopup(mouseEvent);
    }

    @Override
    public void mousePressed(final MouseEvent mouseEvent) {

      handlePopup(mouseEvent);
    }

    @Override
    public void mouseReleased(final MouseEvent mouseEvent) {

      handlePopup(mouseEvent);
    }

    /**
     * Handles popups.
     *
     * @param mouseEvent mouse event
     */
    private void handlePopup(final MouseEvent mouseEvent) {

      final PersonTable table = (PersonTable)mouseEvent.getSource();
      // A disabled table shows no menu, but the clicked row is still selected only after this
      // check passes.
      if (table.isEnabled() && mouseEvent.isPopupTrigger()) {
        MouseUtils.selectRow(table, mouseEvent);
        // No menu appears when nothing is selected.
        if (!table.getSelectedRows().isEmpty()) {
          // The person stays null unless exactly one row is selected; with two rows, null is
          // passed to the menu items.
          Person person = null;
          if (table.getSelectedRows().size() == 1) {
            person = ((PersonRow)table.getSelectedRow()).getPerson();
          }
          // `PersonMenuItem` entries and their `PersonMenuAction` get the person. Other menu items
          // holding a `PersonSelectAction` refresh their enabled state. All of this happens before
          // the menu is shown.
          for (final MenuElement element: this.popupMenu.getSubElements()) {
            if (element instanceof PersonMenuItem) {
              ((PersonMenuItem)element).setPerson(person);
              final Action action = ((PersonMenuItem)element).getMenuAction();
              if (action instanceof PersonMenuAction) {
                ((PersonMenuAction)action).setPerson(person);
              }
            } else if (element instanceof JMenuItem) {
              final Action action = ((JMenuItem)element).getAction();
              if (action instanceof PersonSelectAction) {
                ((PersonSelectAction)action).updateEnabled();
              }
            }
          }
          this.popupMenu.show(mouseEvent);
        }
      }
    }

  }

}
