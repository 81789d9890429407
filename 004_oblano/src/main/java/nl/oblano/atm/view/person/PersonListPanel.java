/*
 * Base for panels that show a `PersonTable`. `handleEvent` keeps the table in step with
 * `PersonModelEvent.Change` events. A map change replaces all rows. A list addition appends rows.
 * A single entry can be added and selected, removed, or marked changed. Each case fires the
 * matching table model notification. Some property and data events only trigger a repaint.
 * Subclasses supply the table through `getTable`, call `super.handleEvent` before their own
 * handling, use `getRows` to find a person's row, and use `applySettings` to match stored column
 * settings by id.
 */
package nl.oblano.atm.view.person;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.data.event.DataEvent;
import nl.oblano.application.gui.component.FormPanel;
import nl.oblano.application.gui.table.ColumnSetting;
import nl.oblano.application.support.EventHandler;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.event.ChangeListener;

/**
 * Panel that contains the central table.
 */
public abstract class PersonListPanel extends FormPanel implements ChangeListener, EventHandler {

  /**
   * Map with rows.
   */
  private Map<Person, PersonRow> rows = new HashMap<>();


  /**
   * Returns the person table.
   *
   * @return the person table
   */
  abstract PersonTable getTable();

  @Override
  @SuppressWarnings("unchecked")
  public void handleEvent(final EventObject event) {
    if (event instanceof PersonModelEvent.Change) {
      final PersonModelEvent.Change modelEvent = (PersonModelEvent.Change)event;
      if (modelEvent.getType() == PersonModelEvent.Change.ChangeType.MAP_CHANGED) {
        // The event's map becomes the panel's map, and the table gets a list built from its
        // values.
        this.rows = modelEvent.getRowMap();
        getTable().setRows(new ArrayList<>(this.rows.values()));
      } else if (modelEvent.getType() == PersonModelEvent.Change.ChangeType.LIST_ADDED) {
        // The row count is read before appending, so with 10 rows and 3 new ones the insert covers
        // indexes 10 to 12.
        final int index = getTable().getRows().size();
        getTable().addRows(modelEvent.getRowList());
        getTable().getModel().fireTableRowsInserted(index, index + modelEvent.getRowList().size() - 1);
      } else if (modelEvent.getType() == PersonModelEvent.Change.ChangeType.ENTRY_ADDED) {
        final PersonRow row = modelEvent.getRow();
        // The row count is read before adding, so it is the index of the new row.
        final int index = getTable().getRows().size();
        getTable().addRows(Collections.singletonList(row));
        getTable().getModel().fireTableRowsInserted(index, index);
        // A single added entry is also selected, so a new person is highlighted at once.
        getTable().select(row);
      } else if (modelEvent.getType() == PersonModelEvent.Change.ChangeType.ENTRY_REMOVED) {
        final PersonRow row = modelEvent.getRow();
        // The index is looked up before removal so the delete notice names the position the row
        // had. A row the table does not show (-1) is ignored.
        final int index = getTable().getModel().getRows().indexOf(row);
        if (index != -1) {
          getTable().removeRow(row);
          getTable().getModel().fireTableRowsDeleted(index, index);
        }
      } else if (modelEvent.getType() == PersonModelEvent.Change.ChangeType.ENTRY_CHANGED) {
        final PersonRow row = modelEvent.getRow();
        final int index = getTable().getModel().getRows().indexOf(row);
        if (index != -1) {
          // Rows the table does not show are skipped. Shown rows get an update notice and then a
          // refresh.
          getTable().getModel().fireTableRowsUpdated(index, index);
          getTable().refresh();
        }
      }
    } else if (event instanceof PropertyChangeEvent) {
      final PropertyChangeEvent propertyEvent = (PropertyChangeEvent)event;
      // These property changes alter only how rows look, so a repaint is enough and the rows stay
      // as they are.
      if (propertyEvent.getPropertyName().equals("ReferencePerson")
              || propertyEvent.getPropertyName().equals("Children")) {
        getTable().repaint();
      }
    } else if (event instanceof DataEvent) {
      final DataEvent dataEvent = (DataEvent)event;
      // A date style change, or any name beginning with "Color.", only affects rendering, so the
      // table is just repainted.
      if (dataEvent.getName().equals("DateStyle")
              || dataEvent.getName().startsWith("Color.")) {
        getTable().repaint();
      }
    }
  }

  @Override
  public String toString() {
    // Yields the concrete class name, such as "RelativesPanel".
    return getClass().getSimpleName();
  }

  /**
   * Returns the rows of the table.
   *
   * @return the rows of the table
   */
  protected Map<Person, PersonRow> getRows() {
    // Returns the panel's own map, the one replaced on `MAP_CHANGED`.
    return this.rows;
  }

  /**
   * Applies given column settings to given columns list.
   *
   * @param setColumns      list of columns
   * @param columnSettings  settings to apply
   */
  protected static void applySettings(final List<Column> setColumns, final List<ColumnSetting> columnSettings) {
    // Each column takes the first setting whose id equals its own. Columns without a match are
    // left unchanged, and any later duplicate ids are ignored.
    for (final Column column: setColumns) {
      for (final ColumnSetting setting: columnSettings) {
        if (column.getId().equals(setting.getId())) {
          column.apply(setting);
          break;
        }
      }
    }
  }
}
