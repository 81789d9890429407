/*
 * Shows the partners of a person in a table inside a person window. The table is fed by the shared
 * person model, and the base class `handleEvent` keeps its rows in step with model changes. Column
 * layout is read from and saved to the "Overview" settings. When the toolbar's visibility action
 * fires a "Column.Visibility" event, the columns are rebuilt. Enter and double-click both activate
 * the window. A popup menu offers an action that selects one of the chosen person's partners in
 * this same table.
 */
package nl.oblano.atm.view.person;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.action.VisibilityAction;
import nl.oblano.application.data.event.DataEvent;
import nl.oblano.application.gui.component.ActionMenu;
import nl.oblano.application.gui.component.ToolBar;
import nl.oblano.application.support.Borders;
import nl.oblano.application.support.MouseUtils;
import nl.oblano.application.support.PopupManager;
import nl.oblano.atm.Application;
import nl.oblano.atm.action.CopyAction;
import nl.oblano.atm.action.ExportAction;
import nl.oblano.atm.action.PrintAction;
import nl.oblano.atm.data.general.ListType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.window.PartnerDialog;
import nl.oblano.atm.ui.window.PersonWindow;
import nl.oblano.text.Translator;

/**
 * Panel that lists the partners of a person.
 */
public final class PartnersPanel extends PersonListPanel {

  /**
   * Table with persons.
   */
  private final PersonTable table;

  /**
   * Application context.
   */
  private final Application context;

  /**
   * Table columns.
   */
  private final List<Column> columns;


  /**
   * Constructor.
   *
   * @param window window to display the panel
   */
  @SuppressWarnings("this-escape")
  public PartnersPanel(final PersonWindow window) {

    super();
    this.context = window.getApplication();
    setBorder(null);
    // Settings are applied in two passes: first the stored list is matched by id, then each
    // column's own stored setting is applied. The second pass runs last, so its values are the
    // ones in effect.
    this.columns = Column.getPartnersColumns();
    applySettings(this.columns, this.context.getSettings().getColumnSettings("Overview"));
    for (final Column column: this.columns) {
      column.apply(this.context.getSettings().getColumnSetting("Overview", column.getId()));
    }
    // The table is built only after the columns are configured, so it opens with the saved layout.
    this.table = new PersonTable(this.columns, this.context.getData().getPersonModel());
    final JScrollPane scrollPane = Borders.createScrollPane(
            this.table, new Dimension(1000, 500));
    scrollPane.setBorder(Borders.createBorder());
    add(createToolBar(this.table), BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    // `WHEN_IN_FOCUSED_WINDOW` makes Enter fire anywhere in the window, not only while the table
    // has focus. The key name "SelectAction" ties this entry to the action map entry below.
    this.table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "SelectAction");
    this.table.getActionMap().put("SelectAction", new EnterKeyAction(window));
    this.table.addMouseListener(new PopupListener(window, this.table));
    // Registers with both event sources so `handleEvent` receives both model changes and data
    // events. Registering from the constructor is why this-escape is suppressed.
    this.context.getEventManager().addListener(this);
    this.context.getData().getEvents().addListener(this);
  }

  /**
   * Saves the settings of the panel.
   */
  @Override
  public void saveSettings() {
    // Writes under the same "Overview" key that the constructor and `handleEvent` read, and that
    // `RelativesPanel` also reads and writes.
    this.context.getSettings().saveColumnSettings("Overview", this.table.getColumnSettings());
  }

  @Override
  public void handleEvent(final EventObject event) {
    // The base class handles row changes first; this override only adds the column visibility
    // case.
    super.handleEvent(event);
    if (event instanceof DataEvent) {
      final DataEvent dataEvent = (DataEvent)event;
      // This name matches the one given to the `VisibilityAction` on the toolbar.
      if (dataEvent.getName().equals("Column.Visibility")) {
        // Takes the table's current column settings first, then reapplies the stored per-column
        // settings, and finally pushes the rebuilt list back into the table.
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
   * Returns the person of this panel.
   *
   * @return person of this panel
   */
  public Person getPerson() {
    return this.table.getPerson();
  }

  /**
   * Creates the toolbar.
   *
   * @param table the table
   *
   * @return the toolbar
   */
  private ToolBar createToolBar(final PersonTable table) {
    // One helper is shared by the copy, export and print actions, so all three act on this table.
    final TableActionHelper helper = new TableActionHelper(table);
    final ToolBar toolBar = new ToolBar();
    toolBar.add(new VisibilityAction(this.context, "Column.Visibility"));
    toolBar.addSeparator();
    toolBar.add(new CopyAction(this.context, helper));
    toolBar.add(new ExportAction(this.context, helper));
    toolBar.add(new PrintAction(this.context, helper));
    toolBar.addSeparator();
    toolBar.add(this.context.getActionManager().getPersonListAction(ListType.PERSON_LIST, true));

    return toolBar;
  }

  /**
   * Listener for ENTER key actions.
   */
  private static class EnterKeyAction extends AbstractAction {

    /**
     * Receiving component.
     */
    private final PersonWindow context;


    /**
     * Constructor.
     *
     * @param window context of the action
     */
    public EnterKeyAction(final PersonWindow window) {

      super();
      this.context = window;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {

      // Enter activates the owning person window instead of acting on a row.
      this.context.activate();
    }

  }


  /**
   * Popup listener for the table.
   */
  private static class PopupListener extends MouseAdapter {

    /**
     * Receiving component.
     */
    private final PersonWindow context;

    /**
     * Popup menu.
     */
    private final ActionMenu popupMenu;


    /**
     * Constructor.
     *
     * @param window context of the listener
     * @param table  the table that is the parent of the popup menu
     */
    public PopupListener(final PersonWindow window, final PersonTable table) {

      super();
      this.context = window;
      this.popupMenu = new ActionMenu();
      this.popupMenu.add(new PartnerSelectAction(window.getApplication(), table));
      // The menu is registered with the popup manager once, when the listener is created.
      PopupManager.getInstance().register(this.popupMenu);
    }

    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {

      // All three mouse callbacks delegate to `handlePopup` because Swing reports the popup
      // trigger on press on some platforms and on release on others.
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

      // The cast holds because this listener is only added to a `PersonTable`.
      final PersonTable table = (PersonTable)mouseEvent.getSource();
      if (mouseEvent.isPopupTrigger()) {
        // The row under the cursor is selected before the selection is checked, so the menu acts
        // on the row that was clicked.
        MouseUtils.selectRow(table, mouseEvent);
        if (table.getSelectedRow() != null) {
          // The enabled state is refreshed just before showing, because it depends on the row that
          // was just selected.
          for (final Action action: this.popupMenu.getActions()) {
            if (action instanceof PartnerSelectAction) {
              ((PartnerSelectAction)action).updateEnabled();
            }
          }
          this.popupMenu.show(mouseEvent);
        }
      }
      // A double-click activates the window whether or not it was a popup trigger.
      if (MouseUtils.isDoubleClick(mouseEvent)) {
        this.context.activate();
      }
    }

  }


  /**
   * Action to select a partner.
   */
  private static class PartnerSelectAction extends BaseAction {

    /**
     * Application context.
     */
    private final Application context;

    /**
     * Table with persons.
     */
    private final PersonTable table;

    /**
     * Dialog to select a partner.
     */
    private PartnerDialog dialog;

    /**
     * Constructor.
     *
     * @param application application context
     * @param personTable table with persons
     */
    PartnerSelectAction(final Application application, final PersonTable personTable) {

      super();
      this.context = application;
      this.table = personTable;
      // The display name is looked up through the translator by key.
      setName(Translator.translate("Action|Partner|Selection"));
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {

      // Works on the person in the selected row. The popup only opens when a row is selected.
      final Person person = this.table.getSelectedRow().getPerson();
      final Person partner;
      // With exactly one partner, that partner is taken directly. Otherwise the dialog asks which
      // one. Zero partners does not reach here through the popup, because `updateEnabled` disables
      // the action in that case.
      if (person.getPartners().size() == 1) {
        partner = person.getPartners().get(0);
      } else {
        // The dialog is created on first use and reused. `setPerson` refreshes it for the current
        // person before it is shown.
        if (this.dialog == null) {
          this.dialog = new PartnerDialog(this.context);
        }
        this.dialog.setPerson(person);
        this.dialog.setVisible(true);
        // A cancelled dialog leaves the table selection unchanged.
        if (this.dialog.isCancelled()) {
          return;
        }
        partner = this.dialog.getSelectedPerson();
      }
      // Rows are matched by object identity and the first match is selected. If the partner is not
      // in the table, nothing changes.
      for (final PersonRow row: this.table.getRows()) {
        if (row.getPerson() == partner) {
          this.table.select(row);
          break;
        }
      }
    }

    /**
     * Updates the enabled state of the action.
     */
    public void updateEnabled() {

      final Person person = this.table.getSelectedRow().getPerson();
      // Disabled when the row has no person or that person has no partners.
      setEnabled(person != null && !person.getPartners().isEmpty());
    }
  }

}
