/*
 * Registry that keeps one PersonItem per Person and tells listeners about changes through
 * PersonItemEvent. A MAP_CHANGED event carries the full live map after setPersons, after the
 * document closes, and to each new listener. addPersons sends LIST_ADDED with only the new items.
 * A "PersonList" property change sends ENTRY_ADDED or ENTRY_REMOVED. An "Options" or
 * "ChangeDateTime" change on a registered Person updates its item and sends ENTRY_CHANGED. The
 * registry subscribes itself to the window's event manager for DocumentStateEvent and
 * PropertyChangeEvent only.
 */
package nl.oblano.atm.overview;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.document.DocumentStateEvent;
import nl.oblano.application.document.state.DocumentState;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.event.ColorListener;
import nl.oblano.event.EventSupport;

/**
 * This is a registry of all PersonItem objects contained in the family tree. It
 * functions as a central point to request and receive PersonItem objects and
 * relays changes in Person objects as events.
 */
public final class PersonItemRegistry extends EventSupport implements ColorListener {

    /**
     * Names of person properties that cause the matching item to update, checked with contains.
     */
    private static final List<String> refreshProperties = new ArrayList<>();

    static {
        refreshProperties.add("Options");
        refreshProperties.add("ChangeDateTime");
    }

    /**
     * Replaced by setPersons; changed in place by addPersons, document close and PersonList
     * changes.
     */
    private Map<Person, PersonItem> personItems;

    public PersonItemRegistry(final MainWindow window) {
        personItems = new HashMap<>();

        List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(DocumentStateEvent.class);
        events.add(PropertyChangeEvent.class);

        window.getEventManager().addListener(this, events);
    }

    @Override
    public void addListener(final ColorListener listener) {
        super.addListener(listener);
        // The new listener is registered first and then sent the current map right away, so it can
        // fill its table without waiting for a change.
        listener.handleEvent(new PersonItemEvent(this, personItems));
    }

    @Override
    public void handleEvent(final EventObject evt) {

        if (evt instanceof DocumentStateEvent) {

            DocumentState state = ((DocumentStateEvent)evt).getState();
            if (state == DocumentState.CLOSED) {
                // The map is cleared in place, not replaced, so listeners that hold it also see it
                // empty.
                personItems.clear();
                fireEvent(new PersonItemEvent(this, personItems));
            }

        } else if (evt instanceof PropertyChangeEvent) {

            final PropertyChangeEvent e = (PropertyChangeEvent)evt;

            if (e.getPropertyName().equals("PersonList")) {

                // One event can carry both values: the new value is added first, then the old
                // value is removed.
                if (e.getNewValue() != null) {
                    Person person = (Person)e.getNewValue();
                    // A new item is created even for a person already in the map, and put replaces
                    // the old item.
                    PersonItem item = new PersonItem(person);
                    personItems.put(person, item);
                    fireEvent(new PersonItemEvent(this, PersonItemEvent.EventType.ENTRY_ADDED, item));
                }
                if (e.getOldValue() != null) {
                    Person person = (Person)e.getOldValue();
                    // A person who was never registered gives a null item, and the event is still
                    // sent with it.
                    PersonItem item = personItems.get(person);
                    personItems.remove(person);
                    fireEvent(new PersonItemEvent(this, PersonItemEvent.EventType.ENTRY_REMOVED, item));
                }
            }

            // Only Person sources that are already registered are refreshed. update runs before
            // the event, so listeners see the new values.
            if (refreshProperties.contains(e.getPropertyName())
                    && e.getSource() instanceof Person) {
                Person person = (Person)e.getSource();
                PersonItem item = personItems.get(person);
                if (item != null) {
                    item.update();
                    fireEvent(new PersonItemEvent(this, PersonItemEvent.EventType.ENTRY_CHANGED, item));
                }
            }

        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Sets all person objects managed by this registry.
     *
     * @param persons   a list of persons
     */
    public void setPersons(final List<Person> persons) {
        // A new map object is installed. Listeners still holding the old map stop seeing changes
        // until they read this MAP_CHANGED event.
        personItems = createItemMap(persons);
        fireEvent(new PersonItemEvent(this, personItems));
    }

    /**
     * Adds persons to the existing map of persons.
     *
     * @param persons   a list of persons
     */
    public void addPersons(final List<Person> persons) {
        Map<Person, PersonItem> newPersons = createItemMap(persons);
        personItems.putAll(newPersons);
        // putAll replaces items for persons already present. The event lists only the newly
        // created items, not the whole map.
        fireEvent(new PersonItemEvent(this, new ArrayList<>(newPersons.values())));
    }

    private static Map<Person, PersonItem> createItemMap(final List<Person> persons) {
        // If a person appears twice in the list, the later entry wins, so the map keeps one item
        // per person.
        Map<Person, PersonItem> map = new HashMap<>();
        for (Person person: persons) {
            map.put(person, new PersonItem(person));
        }
        return map;
    }

    /**
     * Which payload is set depends on the constructor, and the others stay null: MAP_CHANGED
     * carries itemMap, LIST_ADDED carries itemList, and the typed constructor carries item.
     */
    public static class PersonItemEvent extends EventObject {

        public enum EventType {
            MAP_CHANGED, LIST_ADDED, ENTRY_ADDED, ENTRY_REMOVED, ENTRY_CHANGED
        }

        private final EventType type;
        private Map<Person, PersonItem> itemMap;
        private List<PersonItem> itemList;
        private PersonItem item;

        PersonItemEvent(final PersonItemRegistry source, final Map<Person, PersonItem> itemMap) {
            super(source);
            this.type = EventType.MAP_CHANGED;
            this.itemMap = itemMap;
        }

        PersonItemEvent(final PersonItemRegistry source, final List<PersonItem> itemList) {
            super(source);
            this.type = EventType.LIST_ADDED;
            this.itemList = itemList;
        }

        /**
         * The typed constructor is used here for ENTRY_ADDED, ENTRY_REMOVED and ENTRY_CHANGED.
         */
        PersonItemEvent(final PersonItemRegistry source,
                        final EventType type,
                        final PersonItem item) {
            super(source);
            this.type = type;
            this.item = item;
        }

        public EventType getType() {
            return this.type;
        }

        public Map<Person, PersonItem> getItemMap() {
            return itemMap;
        }

        public List<PersonItem> getItemList() {
            return itemList;
        }

        public PersonItem getItem() {
            return item;
        }

    }

}
