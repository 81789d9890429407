/*
 * Person list panel that puts a scrollable, multi-select person table in the person list window.
 * It binds Enter, double-click and a popup menu to going to a person, and holds a toolbar of
 * column, filter, find and export actions. Its constructor subscribes the panel to the event bus,
 * the selection manager and the person entry manager; the entry manager's register call fills the
 * table at once. handleEvent first lets the base class update the table, then follows formatter
 * selections and reloads the columns when column visibility changes.
 */
package nl.oblano.atm.person.list;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;

import nl.oblano.application.actions.TableColumnsAction;
import nl.oblano.application.data.ApplicationSettings.PropertyEvent;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.atm.action.FindAction;
import nl.oblano.atm.action.PersonAction;
import nl.oblano.atm.action.FindNextAction;
import nl.oblano.atm.action.FindPreviousAction;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.PersonListFormatter;
import nl.oblano.atm.gui.view.DoubleClickListener;
import nl.oblano.atm.ui.age.PersonMenuItem;
import nl.oblano.atm.personlist.PersonListWindow;
import nl.oblano.atm.personlist.action.ExportAction;
import nl.oblano.atm.personlist.action.DeletePersonAction;
import nl.oblano.atm.personlist.action.ViewPersonFilterAction;

public final class PersonTablePanel extends AbstractPersonPanel {

   private final PersonListWindow window;
   private final PersonTable table;
   private final ActionToolBar popupMenu;

   public PersonTablePanel(final PersonListWindow window) {
      // The base constructor applies stored settings to these default columns before the table
      // below is built from getColumns.
      super(window, PersonColumn.getDefaultColumns());
      this.window = window;
      // Personen tabel
      table = new PersonTable(getColumns(), window.getMainWindow().getFileHandler().getHighlighter());
      // Replaces the single selection mode that PersonTable's constructor sets.
      table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      final JScrollPane scrollPane = Borders.wrapInScrollPane(table);
      scrollPane.setBorder(Borders.getInsetBorder());
      add(scrollPane);
      // Handle keyboard events
      table.getInputMap(JComponent.WHEN_FOCUSED).put(
         KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "GoToPersonAction");
      // Enter is bound to the name "GoToPersonAction", and the action map resolves that name to
      // the main window's action of the same key.
      table.getActionMap().put("GoToPersonAction",
                               window.getMainWindow().getViewModel().getAction("GoToPersonAction"));
      // Handle mouse events
      table.addMouseListener(new DoubleClickListener(window.getMainWindow()));
      // The popup listener builds its menu once, here, and reuses it for every popup.
      table.addMouseListener(new PopupMouseListener(window));
      // Popup menu
      popupMenu = createPopupMenu(table);
      // Listen to the window for events
      final List<Class<? extends EventObject>> events = new ArrayList<>();
      // PropertyChangeEvent and PropertyEvent feed the base class's repaint rules, and
      // PropertyEvent also drives the column reload in handleEvent.
      events.add(PropertyChangeEvent.class);
      events.add(PropertyEvent.class);
      events.add(SelectionEvent.class);
      events.add(PropertyEvent.class);
      window.getMainWindow().getEventBus().registerForTypes(this, events);
      window.getMainWindow().getSelectionManager().register(this);
      // The rows come from the entry manager (the current map at once, then its changes).
      window.getMainWindow().getFileHandler().getPersonEntryManager().register(this);
   }

   @Override
   public void handleEvent(final EventObject event) {
      super.handleEvent(event);
      // An event whose source is a PersonListFormatter moves the selection to the formatter's
      // current person. A person with no row in the map gives null, which the filter rejects, so
      // the selection stays as it was.
      if (event.getSource() instanceof PersonListFormatter) {
         final PersonListFormatter formatter = (PersonListFormatter)event.getSource();
         final PersonRow entry = getEntries().get(formatter.getCurrent());
         getTable().selectEntry(entry);
      } else if (event instanceof PropertyEvent && ((PropertyEvent)event).getPropertyName().equals("Column.Visibility")) {
         // Uses the same "Column.Visibility" key that is passed to TableColumnsAction in
         // createPopupMenu.
         reloadColumns();
      }
   }

   @Override
   public PersonTable getTable() {
      return table;
   }

   public ActionToolBar getPopupMenu() {
      return popupMenu;
   }

   /**
    * The search dialog and both find actions share one PersonSearcher bound to this table.
    */
   private ActionToolBar createPopupMenu(final PersonTable table) {
      final PersonSearcher searcher = new PersonSearcher(table);
      final ActionToolBar result = new ActionToolBar();
      // Actions come in groups split by separators: columns and filter, then find, then export,
      // then the person list view action.
      result.addAction(new TableColumnsAction(window, "Column.Visibility"));
      result.addAction(new ViewPersonFilterAction(window));
      result.addSeparatorPanel();
      result.addAction(new FindAction(window, searcher));
      result.addAction(new FindPreviousAction(window, searcher));
      result.addAction(new FindNextAction(window, searcher));
      result.addSeparatorPanel();
      result.addAction(new ExportAction(window));
      result.addSeparatorPanel();
      result.addAction(window.getMainWindow().getViewModel().actionFor(ActionType.PERSON_LIST, true));
      return result;
   }

   /**
    * Fills and shows one prebuilt menu, with a go-to-person item and a delete item, when a popup
    * trigger arrives on a person table.
    */
   private static class PopupMouseListener extends MouseAdapter {

      private final ActionPopupMenu menu;

      public PopupMouseListener(final PersonListWindow window) {
         menu = new ActionPopupMenu();
         menu.add(new PersonMenuItem(window.getMainWindow().getViewModel().getAction("GoToPersonAction")));
         menu.add(new DeletePersonAction(window));
         PopupMenuRegistry.getInstance().register(menu);
      }

      /**
       * Platforms raise the popup trigger on different mouse events, so clicked, pressed and
       * released all go through showPopup.
       */
      @Override
      public void mouseClicked(final MouseEvent event) {
         showPopup(event);
      }

      @Override
      public void mousePressed(final MouseEvent event) {
         showPopup(event);
      }

      @Override
      public void mouseReleased(final MouseEvent event) {
         showPopup(event);
      }

      private void showPopup(final MouseEvent event) {
         // The cast expects this listener to be attached only to a PersonTable.
         final PersonTable table = (PersonTable)event.getSource();
         if (table.isEnabled()) {
            if (event.isPopupTrigger()) {
               // Runs before the selection is read, so the checks below see the selection after
               // the click.
               KeyboardShortcuts.selectRowOnPopup(table, event);
               if (!table.getSelectedItems().isEmpty()) {
                  // With more than one row selected the person stays null, so go-to-person items
                  // are given no person; the menu is still shown.
                  Person person = null;
                  if (table.getSelectedItems().size() == 1) {
                     person = table.getSelectedItem().getPerson();
                  }
                  for (final MenuElement element: menu.getSubElements()) {
                     if (element instanceof PersonMenuItem) {
                        final PersonMenuItem item = (PersonMenuItem)element;
                        item.setPerson(person);
                        if (item.getAction() instanceof PersonAction) {
                           ((PersonAction)item.getAction()).onPersonSelected(person);
                        }
                     } else if (element instanceof JMenuItem) {
                        final Action action = ((JMenuItem)element).getAction();
                        // Delete actions are only told to update their text, while person items
                        // are given the person.
                        if (action instanceof DeletePersonAction) {
                           ((DeletePersonAction)action).updateText();
                        }
                     }
                  }
                  menu.showAt(event);
               }
            }
         }
      }

   }

}
