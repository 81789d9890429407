/*
 * Base panel that keeps a person table in step with the entry manager's events and with the stored
 * "Overview" column preferences. The constructor applies the stored column settings and visibility
 * to the shared column list, and subclasses supply the table through getTable. handleEvent turns
 * each PersonEvent type into a table change: a whole-list replace, a batch add, a single add, a
 * remove or a row update. Reference-person, children, date-style and colour changes cause a
 * repaint only. refresh writes the table's current column settings back under "Overview", and
 * reloadColumns reads them back into the table.
 */
package nl.oblano.atm.person.list;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.ApplicationSettings.PropertyEvent;
import nl.oblano.application.table.ColumnSettings;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.ui.Refreshable;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.event.EventListener;

public abstract class AbstractPersonPanel extends TooltipPanel implements EventListener, Refreshable {

   /**
    * Kept so that refresh and reloadColumns can reach the application settings after construction.
    */
   private final MainWindow application;
   private final List<PersonColumn> columns;
   /**
    * Starts empty and is replaced, not merged, on each MAP_CHANGED event, so it holds whatever map
    * that event carried.
    */
   private Map<Person, PersonRow> entries;

   public AbstractPersonPanel(final MainWindow application, final List<PersonColumn> columns) {
      entries = new HashMap<>();
      this.application = application;
      this.columns = columns;
      // Aanpassen kolommen
      applyStoredSettings(columns, application.getApplicationSettings().getTableColumns("Overview"));
      for (final PersonColumn column: columns) {
         // Visibility is stored apart from the column settings and is looked up by each column's
         // key.
         column.setVisible(application.getApplicationSettings().isTableColumnVisible("Overview", column.getKey()));
      }
   }

   // Public methods

   @Override
   public void refresh() {
      // Saves under "Overview", the same key that the constructor and reloadColumns read from.
      application.getApplicationSettings().setTableColumns("Overview", getTable().getColumnSettings());
   }

   @Override
   public void handleEvent(final EventObject event) {
      if (event instanceof PersonEntryManager.PersonEvent) {
         final PersonEntryManager.PersonEvent personEvent = (PersonEntryManager.PersonEvent)event;
         if (personEvent.getType() == PersonEntryManager.PersonEvent.EventType.MAP_CHANGED) {
            // The table is given a new list built from the map's values, not the map's live values
            // view.
            entries = personEvent.getEntries();
            getTable().setItems(new ArrayList<>(entries.values()));
         } else if (personEvent.getType() == PersonEntryManager.PersonEvent.EventType.LIST_ADDED) {
            // The model reports the inserted rows itself (ListTableModel.addItems); a second
            // notice would put the row sorter out of step with the model.
            getTable().addItems(personEvent.getAddedEntries());
         } else if (personEvent.getType() == PersonEntryManager.PersonEvent.EventType.ENTRY_ADDED) {
            final PersonRow entry = personEvent.getEntry();
            // Added like the LIST_ADDED rows; the model reports the insert.
            getTable().addItem(entry);
         } else if (personEvent.getType() == PersonEntryManager.PersonEvent.EventType.ENTRY_REMOVED) {
            final PersonRow entry = personEvent.getEntry();
            final PersonTableModel model = getTable().getPersonModel();
            // -1 means the row is not in the table, and nothing is done.
            final int row = model.getItems().indexOf(entry);
            if (row != -1) {
               // The model reports the deleted row itself (ListTableModel.removeItem).
               getTable().removeItem(entry);
            }
         } else if (personEvent.getType() == PersonEntryManager.PersonEvent.EventType.ENTRY_CHANGED) {
            final PersonRow entry = personEvent.getEntry();
            final PersonTableModel model = getTable().getPersonModel();
            // The index found in the model's item list is a model index, which is what
            // fireTableRowsUpdated takes; for example, an entry at item index 4 fires an update
            // for rows 4 to 4.
            final int row = model.getItems().indexOf(entry);
            if (row != -1) {
               getTable().getPersonModel().fireTableRowsUpdated(row, row);
               getTable().refreshData();
            }
         }
      } else if (event instanceof PropertyChangeEvent) {
         final PropertyChangeEvent propertyEvent = (PropertyChangeEvent)event;
         // These person properties are answered with a repaint only; the model and its rows stay
         // as they are.
         if (propertyEvent.getPropertyName().equals("ReferencePerson") ||
             propertyEvent.getPropertyName().equals("Children")) {
            getTable().repaint();
         }
      } else if (event instanceof PropertyEvent) {
         final PropertyEvent propertyEvent = (PropertyEvent)event;
         // Any setting named "DateStyle", or whose name starts with "Color.", leads to a repaint.
         if (propertyEvent.getPropertyName().equals("DateStyle") ||
             propertyEvent.getPropertyName().startsWith("Color.")) {
            getTable().repaint();
         }
      }
   }

   @Override
   public String toString() {
      return getClass().getSimpleName();
   }

   // Package-private methods

   abstract PersonTable getTable();

   // Protected methods

   protected List<PersonColumn> getColumns() {
      return columns;
   }

   /**
    * Returns the live map, not a copy; PersonTablePanel uses it to look up the row for a person.
    */
   protected Map<Person, PersonRow> getEntries() {
      return entries;
   }

   protected void reloadColumns() {
      applyColumnSettings(application, getTable(), columns);
   }

   // Private methods

   private static void applyColumnSettings(final MainWindow appWindow,
                                           final PersonTable table,
                                           final List<PersonColumn> columns) {
      // Two passes: each column first takes the settings the table has now, then any stored
      // "Overview" setting overrides them. A column without a stored match keeps the table's
      // settings. Visibility is then read again and the list is handed back to the table.
      applyStoredSettings(columns, table.getColumnSettings());
      // Columns without stored preferences keep the settings just taken from the table.
      applyStoredSettings(columns, appWindow.getApplicationSettings().getTableColumns("Overview"));
      for (final PersonColumn column: columns) {
         column.setVisible(appWindow.getApplicationSettings().isTableColumnVisible("Overview", column.getKey()));
      }
      table.setColumns(columns);
   }

   /**
    * Each column takes the first setting whose id equals its key. Settings with no matching column
    * are ignored, and a column with no match is left unchanged.
    */
   private static void applyStoredSettings(final List<PersonColumn> columns,
                                          final List<ColumnSettings> settings) {
      for (final PersonColumn column: columns) {
         for (final ColumnSettings columnSettings: settings) {
            if (column.getKey().equals(columnSettings.getId())) {
               column.setSettings(columnSettings);
               break;
            }
         }
      }
   }

}
