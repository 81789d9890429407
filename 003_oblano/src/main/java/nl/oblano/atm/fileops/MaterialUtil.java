/*
 * Static helpers that collect every link from persons and families to attached media as
 * MaterialReference objects, and answer questions about such lists: grouping by source title,
 * filtering by material, testing for sharing, distinct records or mixed owners, and dropping fact
 * entries. Each query that takes the data rebuilds the full reference list, so its cost grows with
 * the size of the tree.
 */
package nl.oblano.atm.fileops;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.MaterialReference;
import nl.oblano.atm.data.general.TypedEvent;

public final class MaterialUtil {

    /**
     * Order: for each person, portraits, then life events, then facts; then the life events of
     * each family. Portraits are always included, while events and facts are included only when
     * they have material, giving one reference per event rather than one per file.
     */
    public static List<MaterialReference> getMaterialItems(final Genealogy2 data) {
        final List<MaterialReference> items = new ArrayList<>();
        // Persons
        for (final Person person: data.getPersons()) {
            // Portraits
            for (final Portrait portrait: person.getPortraits()) {
                items.add(new MaterialReference(person, portrait));
            }
            // Life events
            for (final LifeEvent lifeEvent: person.getLifeEvents()) {
                if (lifeEvent.hasMaterial()) {
                    items.add(new MaterialReference(person, lifeEvent));
                }
            }
            // Facts
            for (final Fact fact: person.getFacts()) {
                if (fact.hasMaterial()) {
                    items.add(new MaterialReference(person, fact));
                }
            }
        }
        // Families
        for (final Family family: data.getFamilies()) {
            // Life events
            for (final LifeEvent lifeEvent: family.getLifeEvents()) {
                if (lifeEvent.hasMaterial()) {
                    items.add(new MaterialReference(family, lifeEvent));
                }
            }
        }
        return items;
    }

    public static Map<String, List<MaterialReference>> groupBySource(final Genealogy2 data) {
        final List<MaterialReference> items = MaterialUtil.getMaterialItems(data);
        // A TreeMap keeps the groups sorted by source title, and references with equal titles
        // share one list.
        final Map<String, List<MaterialReference>> itemMap = new TreeMap<>();
        for (final MaterialReference item: items) {
            final String sourceTitle = item.getSource().getTitle();
            List<MaterialReference> itemList = itemMap.get(sourceTitle);
            if (itemList == null) {
                itemList = new ArrayList<>();
                itemMap.put(sourceTitle, itemList);
            }
            itemList.add(item);
        }
        return itemMap;
    }

    public static List<MaterialReference> getItemsFor(final Genealogy2 data, final Material material) {
        return filterByMaterial(getMaterialItems(data), material);
    }

    /**
     * Keeps input order and returns a new list, which is empty when nothing refers to the
     * material.
     */
    public static List<MaterialReference> filterByMaterial(final List<MaterialReference> items, final Material material) {
        final List<MaterialReference> foundItems = new ArrayList<>();
        for (final MaterialReference item: items) {
            if (item.refersTo(material)) {
                foundItems.add(item);
            }
        }
        return foundItems;
    }

    public static boolean isShared(final Genealogy2 familyTree, final Material material) {
        // A material counts as shared when two or more references point to it, for example one
        // scan used by both a birth and a baptism.
        return getItemsFor(familyTree, material).size() > 1;
    }

    /**
     * Compares records by identity and returns true at the first reference whose record differs
     * from the first one seen. An empty list skips the loop and gives false.
     */
    public static boolean hasMultipleSources(final List<MaterialReference> items) {
        if (items.size() == 1) {
            return false;
        } else {
            Record record = null;
            for (final MaterialReference item: items) {
                if (record == null) {
                    record = item.getRecord();
                } else if (record != item.getRecord()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * True only when at least one reference has an owner and at least one has none; a single entry
     * is never mixed.
     */
    public static boolean hasMixedOwners(final List<MaterialReference> items) {
        if (items.size() == 1) {
            return false;
        } else {
            boolean hasOwner = false;
            boolean hasNoOwner = false;
            for (final MaterialReference item: items) {
                if (item.getOwner() != null) {
                    hasOwner = true;
                } else {
                    hasNoOwner = true;
                }
            }
            return hasOwner && hasNoOwner;
        }
    }

    /**
     * Returns the original list when filtering removes nothing or removes everything. For example,
     * a list made only of fact events comes back unchanged, so a non-empty input never yields an
     * empty result.
     */
    public static List<TypedEvent> removeFactEvents(final List<TypedEvent> events) {
        final List<TypedEvent> newEvents = new ArrayList<>();
        for (final TypedEvent event: events) {
            if (event.getEventType() != EventType.FACT) {
                newEvents.add(event);
            }
        }
        if (!newEvents.isEmpty() && newEvents.size() != events.size()) {
            return newEvents;
        }
        return events;
    }

    public static List<MaterialReference> removeFactEntries(final List<MaterialReference> items) {
        final List<MaterialReference> newItems = new ArrayList<>();
        for (final MaterialReference item: items) {
            // Unlike removeFactEvents, entries with a null event type are dropped here as well;
            // the same rule of returning the original list when nothing or everything is dropped
            // applies.
            if (item.getEventType() != null && item.getEventType() != EventType.FACT) {
                newItems.add(item);
            }
        }
        if (!newItems.isEmpty() && newItems.size() != items.size()) {
            return newItems;
        }
        return items;
    }

}
