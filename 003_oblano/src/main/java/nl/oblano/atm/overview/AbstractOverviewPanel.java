/*
 * Keeps a table of person items in step with incoming events: registry events replace, append,
 * remove or refresh rows and send the matching table-model notifications, while property and color
 * events only repaint. Subclasses supply the table through getTable and read the person-to-item
 * map through getItemMap. The map is the one from the last MAP_CHANGED event. applySettings pairs
 * column settings with overview items by id.
 */
package nl.oblano.atm.overview;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.component.basic.BasePanel;
import nl.oblano.application.table.ColumnSetting;
import nl.oblano.application.data.settings.ColorChangedEvent;
import nl.oblano.application.gui.Refreshable;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.event.ColorListener;

/**
 * Base class of the overview panels. This is a panel with a table of person items.
 */
public abstract class AbstractOverviewPanel extends BasePanel implements ColorListener, Refreshable {

    private final ApplicationWindow window;
    /**
     * Holds the map object the registry sent with MAP_CHANGED, which is the registry's own map, so
     * later puts and removals there also show here without a new event.
     */
    private Map<Person, PersonItem> itemMap;

    public AbstractOverviewPanel(final ApplicationWindow window) {
        super();
        this.window = window;
        itemMap = new HashMap<>();
    }

    abstract OverviewTable getTable();

    @Override
    public void handleEvent(final EventObject evt) {

        if (evt instanceof PersonItemRegistry.PersonItemEvent) {

            final PersonItemRegistry.PersonItemEvent e = (PersonItemRegistry.PersonItemEvent)evt;

            if (e.getType() == PersonItemRegistry.PersonItemEvent.EventType.MAP_CHANGED) {

                // The table rows are rebuilt from a copy of the map values, so row order follows
                // HashMap iteration order, not insertion order.
                itemMap = e.getItemMap();
                getTable().replaceItems(new ArrayList<>(itemMap.values()));

            } else if (e.getType() == PersonItemRegistry.PersonItemEvent.EventType.LIST_ADDED) {

                // Add persons
                int firstItem = getTable().getItems().size();
                // firstItem is read before adding, so it is the index of the first new row. For
                // example, 10 existing rows plus 3 new items gives inserted rows 10 to 12.
                getTable().addItems(e.getItemList());
                getTable().getItemModel().fireTableRowsInserted(firstItem, firstItem + e.getItemList().size() - 1);

            } else if (e.getType() == PersonItemRegistry.PersonItemEvent.EventType.ENTRY_ADDED) {

                // Add person
                PersonItem item = e.getItem();
                int firstItem = getTable().getItems().size();
                getTable().addItems(new ArrayList<>(Collections.singletonList(item)));
                getTable().getItemModel().fireTableRowsInserted(firstItem, firstItem);

            } else if (e.getType() == PersonItemRegistry.PersonItemEvent.EventType.ENTRY_REMOVED) {

                // Remove person
                PersonItem item = e.getItem();
                // The index must be found before removeItem, because afterwards indexOf would
                // return -1 and no deletion could be reported. An item that is not shown fires
                // nothing.
                int index = getTable().getItemModel().getItems().indexOf(item);
                if (index != -1) {
                    getTable().removeItem(item);
                    getTable().getItemModel().fireTableRowsDeleted(index, index);
                }

            } else if (e.getType() == PersonItemRegistry.PersonItemEvent.EventType.ENTRY_CHANGED) {

                // Change person
                PersonItem item = e.getItem();
                int index = getTable().getItemModel().getItems().indexOf(item);
                if (index != -1) {
                    // No row data is changed here, because the registry has already called update
                    // on the item. Only the row redraw and the layout are triggered.
                    getTable().getItemModel().fireTableRowsUpdated(index, index);
                    getTable().updateLayout();
                }
            }

        } else if (evt instanceof PropertyChangeEvent) {

            final PropertyChangeEvent e = (PropertyChangeEvent)evt;
            // Only these two property names repaint. The rows stay as they are, since only
            // rendering depends on them.
            if (e.getPropertyName().equals("ReferencePerson")
                    || e.getPropertyName().equals("Children")) {
                getTable().repaint();
            }

        } else if (evt instanceof ColorChangedEvent) {

            final ColorChangedEvent e = (ColorChangedEvent)evt;
            // Matches the exact key DateStyle or any key that begins with "Color.".
            if (e.getKey().equals("DateStyle") || e.getKey().startsWith("Color.")) {
                getTable().repaint();
            }

        }

    }

    @Override
    public String toString() {
        // Gives the plain class name, for example OverviewPanel.
        return getClass().getSimpleName();
    }

    protected Map<Person, PersonItem> getItemMap() {
        return itemMap;
    }

    /**
     * Applies the settings for all items of the overview.
     *
     * @param items       the overview items
     * @param settings    the column settings
     */
    protected static void applySettings(final List<OverviewItem> items, final List<ColumnSetting> settings) {
        // For each item the first setting with an equal id is applied and the search stops there.
        // Items with no matching setting keep their current one. The cost is items times settings.
        for (OverviewItem item: items) {
            for (ColumnSetting setting: settings) {
                if (item.getId().equals(setting.getId())) {
                    item.setSetting(setting);
                    break;
                }
            }
        }
    }

}
