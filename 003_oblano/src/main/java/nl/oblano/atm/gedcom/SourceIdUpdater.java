package nl.oblano.atm.gedcom;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.Identifiable;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to update the IDs of the sources of life events and facts.
 * The IDs are reset and then updated in a consistent way.
 */
public final class SourceIdUpdater {

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(SourceIdUpdater.class);


    /**
     * Private constructor to prevent instantiation.
     */
    private SourceIdUpdater() {
    }

    /**
     * Renumbers the IDs of all sources of life events and facts.
     * 1. The IDs are reset to -1.
     * 2. Unique IDs are assigned to the sources.
     * @param genealogy The genealogy.
     */
    public static void renumberAll(final Genealogy2 genealogy) {

        // Order matters. After the reset every source has ID -1, so collectItem puts all of them
        // in the list, the map starts empty and numbering starts at 1. The returned list is not
        // used here.
        resetItemIds(genealogy);
        assignSourceIds(genealogy);
    }

    /**
     * Resets the IDs of all sources to -1.
     * @param genealogy The genealogy.
     */
    private static void resetItemIds(final Genealogy2 genealogy) {
        if ( LOG.isDebugEnabled() ) {
            LOG.debug("Reset item IDs");
        }
        for ( final Person person : genealogy.getPersons() ) {
            for ( final LifeEvent lifeEvent : person.getLifeEvents() ) {
                clearId(lifeEvent.getSource());
            }
            for ( final Fact fact : person.getFacts() ) {
                clearId(fact.getSource());
            }
        }
        for ( final Family family : genealogy.getFamilies() ) {
            for ( final LifeEvent lifeEvent : family.getLifeEvents() ) {
                clearId(lifeEvent.getSource());
            }
        }
    }

    /**
     * Sets the ID of the specified identifiable item to -1.
     * @param item The identifiable item.
     * @param <T> The type of the identifiable item.
     */
    private static <T extends Identifiable> void clearId(final T item) {
        if ( item != null ) {
            // -1 is the "no ID yet" mark that collectItem checks.
            item.setId(-1);
        }
    }

    /**
     * Assigns new IDs to the sources of life events and facts.
     * @param genealogy The genealogy.
     * @return The list of unique sources.
     */
    private static List<Source> assignSourceIds(final Genealogy2 genealogy) {
        if ( LOG.isDebugEnabled() ) {
            LOG.debug("Update source IDs");
        }
        final TreeMap<Integer, Source> map = new TreeMap<>();
        final List<Source> list = new ArrayList<>();
        for ( final Person person : genealogy.getPersons() ) {
            for ( final LifeEvent lifeEvent : person.getLifeEvents() ) {
                collectItem(lifeEvent.getSource(), map, list);
            }
            for ( final Fact fact : person.getFacts() ) {
                collectItem(fact.getSource(), map, list);
            }
        }
        for ( final Family family : genealogy.getFamilies() ) {
            for ( final LifeEvent marriageEvent : family.getLifeEvents() ) {
                collectItem(marriageEvent.getSource(), map, list);
            }
        }
        return getUniqueItems(map, list);
    }

    /**
     * Returns a list of unique identifiable items.
     * Modifies the IDs of the items in the list to make them unique.
     * Updates the map with IDs and items so the map contains all unique items.
     * @param map The map with IDs and items.
     * @param list The list of identifiable items.
     * @return The list of unique identifiable items.
     * @param <T> The type of the identifiable items.
     */
    private static <T extends Identifiable> List<T> getUniqueItems(
            final TreeMap<Integer, T> map,
            final List<T> list) {
        if ( LOG.isDebugEnabled() ) {
            if ( map.isEmpty() ) {
                LOG.debug("getUniqueItemsWithId, map: " + map.size() + ", list: " + list.size());
            } else {
                LOG.debug(
                        "getUniqueItemsWithId, map: " + map.size() +
                                " (" + map.firstKey() + " to " + map.lastKey() +
                                "), list: " + list.size());
            }
        }

        // Determine the next ID
        int nextId = 1;
        if ( !map.isEmpty() ) {
            // New IDs continue after the highest existing key, so they never collide with kept
            // ones; an empty map starts at 1.
            nextId = map.lastKey() + 1;
        }

        // Process the items and correct the IDs
        for ( final T identifiable : list ) {
            int id = identifiable.getId();
            T item;
            boolean found = false;
            // This is a linear equals() search over all mapped items, and it includes items added
            // earlier in this loop. With sources A, B, A', where A equals A', the IDs become 1, 2,
            // 1. The map keeps one item per distinct value.
            for ( final T t : map.values() ) {
                item = t;
                if ( identifiable.equals(item) ) {
                    found = true;
                    id = item.getId();
                    identifiable.setId(id);
                    break;
                }
            }
            if ( !found ) {
                id = nextId;
                nextId++;
                identifiable.setId(id);
                map.put(id, identifiable);
            }
            //noinspection UnusedAssignment
            id = identifiable.getId();
        }

        // Log the map size
        if ( LOG.isDebugEnabled() ) {
            if ( map.isEmpty() ) {
                LOG.debug("getUniqueItemsWithId finished, map: " + map.size());
            } else {
                LOG.debug(
                        "getUniqueItemsWithId finished, map: " + map.size() +
                                " (" + map.firstKey() + " to " + map.lastKey() + ")");
            }
        }
        // The result is in ascending ID order.
        return new ArrayList<>(map.values());
    }

    /**
     * Enters the identifiable item to the map or list depending on whether the object has an ID.
     * @param identifiable The identifiable item.
     * @param map The map with IDs and items.
     * @param list The list of identifiable items.
     * @param <T> The type of the identifiable item.
     */
    private static <T extends Identifiable> void collectItem(
            final T identifiable,
            final TreeMap<Integer, T> map,
            final List<T> list) {
        if ( identifiable != null ) {
            // A source object shared by several events is listed once per reference. The equality
            // search in getUniqueItems gives every copy the same ID.
            if ( identifiable.getId() == -1 ) {
                list.add(identifiable);
            } else {
                // Items that already have an ID are keyed by it. A later item with the same ID
                // replaces the earlier one in the map.
                map.put(identifiable.getId(), identifiable);
            }
        }
    }

}
