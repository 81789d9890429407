/*
 * Renumbers the sources attached to persons' life events and facts and to families' life events in
 * a family tree. updateIds first sets every reachable source id to -1, then collects the sources
 * again and hands them to getUniqueItems. That method gives equal sources one shared id and
 * numbers the rest consecutively. resetIds must run before updateSourceIds, because collectItem
 * treats any id other than -1 as already assigned.
 */
package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyObject;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Source;

public final class SourceIdUpdater extends GedcomBase {

    public static void updateIds(final FamilyTree familyTree) {
        resetIds(familyTree);
        updateSourceIds(familyTree);
    }

    private static void resetIds(final FamilyTree familyTree) {
        if (logger.isDebugEnabled()) {
            logger.debug("Reset item IDs");
        }

        for (final Person person : familyTree.getPersons()) {
            for (final LifeEvent lifeEvent : person.getLifeEvents()) {
                resetId(lifeEvent.getSource());
            }
            for (final Fact fact : person.getFacts()) {
                resetId(fact.getSource());
            }
        }

        for (final Family family : familyTree.getFamilies()) {
            for (final LifeEvent lifeEvent : family.getLifeEvents()) {
                resetId(lifeEvent.getSource());
            }
        }
    }

    /**
     * Null sources are skipped, as in collectItem.
     */
    private static <T extends GenealogyObject> void resetId(final T item) {
        if (item != null) {
            item.setId(-1);
        }
    }

    /**
     * Walks the same places as resetIds in the same order, so numbering follows persons first and
     * families after.
     */
    private static List<Source> updateSourceIds(final FamilyTree familyTree) {
        if (logger.isDebugEnabled()) {
            logger.debug("Update source IDs");
        }

        final TreeMap<Integer, Source> mapWithId = new TreeMap<>();
        final List<Source> listWithoutId = new ArrayList<>();

        for (final Person person : familyTree.getPersons()) {
            for (final LifeEvent lifeEvent : person.getLifeEvents()) {
                collectItem(lifeEvent.getSource(), mapWithId, listWithoutId);
            }
            for (final Fact fact : person.getFacts()) {
                collectItem(fact.getSource(), mapWithId, listWithoutId);
            }
        }

        for (final Family family : familyTree.getFamilies()) {
            for (final LifeEvent lifeEvent : family.getLifeEvents()) {
                collectItem(lifeEvent.getSource(), mapWithId, listWithoutId);
            }
        }

        return getUniqueItems(mapWithId, listWithoutId);
    }

    private static <T extends GenealogyObject> List<T> getUniqueItems(
            final TreeMap<Integer, T> mapWithId, final List<T> listWithoutId) {

        if (logger.isDebugEnabled()) {
            if (mapWithId.isEmpty()) {
                logger.debug("getUniqueItemsWithId, map: " + mapWithId.size() + ", list: " + listWithoutId.size());
            } else {
                logger.debug("getUniqueItemsWithId, map: " + mapWithId.size() + " (" +
                        mapWithId.firstKey() + " to " + mapWithId.lastKey() +
                        "), list: " + listWithoutId.size());
            }
        }

        // Numbering continues after the highest kept id, or starts at 1 when none is kept; with
        // ids 3 and 7 kept, the next new one is 8.
        int id = 1;
        if (!mapWithId.isEmpty()) {
            id = mapWithId.lastKey() + 1;
        }

        // Keyed by the items themselves, so lookups use their equals and hashCode; putIfAbsent
        // keeps the first of several equal numbered items.
        final Map<T, T> set = HashMap.newHashMap(mapWithId.size() + listWithoutId.size());
        for (final T item : mapWithId.values()) {
            set.putIfAbsent(item, item);
        }

        // Trace with A, B and A2 all at -1, where A2 equals A: A gets 1, B gets 2, A2 finds A and
        // takes 1, leaving the map with 1 to A and 2 to B.
        for (final T item : listWithoutId) {
            final T setItem = set.get(item);
            if (setItem != null) {
                item.setId(setItem.getId());
            }
            // Only an item with no equal match is still -1 here; it gets a fresh id and is
            // registered so later equal items reuse it.
            if (item.getId() == -1) {
                item.setId(id++);
                mapWithId.put(item.getId(), item);
                set.put(item, item);
            }
        }

        if (logger.isDebugEnabled()) {
            if (mapWithId.isEmpty()) {
                logger.debug("getUniqueItemsWithId finished, map: " + mapWithId.size());
            } else {
                logger.debug("getUniqueItemsWithId finished, map: " + mapWithId.size() + " (" +
                        mapWithId.firstKey() + " to " + mapWithId.lastKey() + ")");
            }
        }

        // The result lists one item per id in ascending id order.
        return new ArrayList<>(mapWithId.values());
    }

    /**
     * Sorts an item by its id: -1 goes to the list to be numbered, and any other id keys the map,
     * where a later item with the same id replaces an earlier one.
     */
    private static <T extends GenealogyObject> void collectItem(
            final T item, final TreeMap<Integer, T> mapWithId, final List<T> listWithoutId) {

        if (item != null) {
            if (item.getId() == -1) {
                listWithoutId.add(item);
            } else {
                mapWithId.put(item.getId(), item);
            }
        }
    }


}
