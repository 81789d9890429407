/*
 * Keeps a map from each Person to its table row and announces every change as a PersonEvent to
 * registered listeners. It listens on the main window's event bus. Closing a document clears the
 * map, "PersonList" property changes add or remove single persons, and "Options" or
 * "ChangeDateTime" changes on a person refresh that person's row. setPersons replaces the whole
 * map and addPersons merges in a batch. A listener that registers later is sent the current map at
 * once, so it starts in step.
 */
package nl.oblano.atm.person.list;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.Document;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;

public final class PersonEntryManager extends EventSource implements EventListener {

   /**
    * Property names that make a person's row recompute its events; they are checked only when the
    * change's source is a Person.
    */
   private static final List<String> refreshProperties = new ArrayList<>();

   static {
      refreshProperties.add("Options");
      refreshProperties.add("ChangeDateTime");
   }

   /**
    * The same map object is handed out in MAP_CHANGED events, so listeners that hold it see the
    * puts and removes made here, until setPersons swaps in a new map.
    */
   private Map<Person, PersonRow> entries;

   public PersonEntryManager(final MainWindow window) {
      entries = new HashMap<>();
      final List<Class<? extends EventObject>> events = new ArrayList<>();
      events.add(ApplicationEvent.class);
      events.add(PropertyChangeEvent.class);
      window.getEventBus().registerForTypes(this, events);
   }

   // Public methods

   @Override
   public void register(final EventListener listener) {
      super.register(listener);
      // The new listener at once gets a MAP_CHANGED event with the current map, sent to it alone
      // rather than posted to all.
      listener.handleEvent(new PersonEvent(this, entries));
   }

   @Override
   public void handleEvent(final EventObject event) {
      if (event instanceof ApplicationEvent) {
         final ApplicationEvent appEvent = (ApplicationEvent)event;
         if (appEvent.getState() == Document.LifecycleState.CLOSED) {
            // Clears in place rather than replacing the map, so listeners still holding it also
            // see it empty; the change is then announced as a full replace.
            entries.clear();
            post(new PersonEvent(this, entries));
         }
      } else if (event instanceof PropertyChangeEvent) {
         final PropertyChangeEvent changeEvent = (PropertyChangeEvent)event;
         if (changeEvent.getPropertyName().equals("PersonList")) {
            // One event can carry both a new and an old value; the add is handled and posted
            // before the remove.
            if (changeEvent.getNewValue() != null) {
               // New person
               final Person newPerson = (Person)changeEvent.getNewValue();
               final PersonRow newRow = new PersonRow(newPerson);
               entries.put(newPerson, newRow);
               post(new PersonEvent(this, PersonEvent.EventType.ENTRY_ADDED, newRow));
            }
            if (changeEvent.getOldValue() != null) {
               // Removed person
               final Person oldPerson = (Person)changeEvent.getOldValue();
               // The row is read before the remove so the event can carry it; for a person not in
               // the map the event carries a null row.
               final PersonRow oldRow = entries.get(oldPerson);
               entries.remove(oldPerson);
               post(new PersonEvent(this, PersonEvent.EventType.ENTRY_REMOVED, oldRow));
            }
         }
         if ( refreshProperties.contains(changeEvent.getPropertyName()) &&
              changeEvent.getSource() instanceof Person ) {
            final Person person = (Person)changeEvent.getSource();
            final PersonRow row = entries.get(person);
            // Only persons already in the map are refreshed; changes from any other Person source
            // are dropped.
            if (row != null) {
               row.updateEvents();
               post(new PersonEvent(this, PersonEvent.EventType.ENTRY_CHANGED, row));
            }
         }
      }
   }

   @Override
   public String toString() {
      return getClass().getSimpleName();
   }

   public void setPersons(final List<Person> personList) {
      // Replaces the map object itself, so maps held from earlier events are no longer updated;
      // listeners get the new map in the MAP_CHANGED event.
      entries = createEntries(personList);
      post(new PersonEvent(this, entries));
   }

   public void addPersons(final List<Person> personList) {
      final Map<Person, PersonRow> list = createEntries(personList);
      // A person already present gets a fresh row that replaces the old one. For example, adding
      // [A, B] when A exists gives new rows for both A and B, and a LIST_ADDED event carrying just
      // those two rows.
      entries.putAll(list);
      post(new PersonEvent(this, new ArrayList<>(list.values())));
   }

   // Private methods

   private static Map<Person, PersonRow> createEntries(final List<Person> personList) {
      // A person listed twice ends up with one entry, holding the last row built for that person.
      final Map<Person, PersonRow> result = new HashMap<>();
      for (final Person person: personList) {
         result.put(person, new PersonRow(person));
      }
      return result;
   }

   // Public classes

   public static class PersonEvent extends EventObject {

      public enum EventType {

         MAP_CHANGED, LIST_ADDED, ENTRY_ADDED, ENTRY_REMOVED, ENTRY_CHANGED

      }

      /**
       * Only the field that matches the type is set: entries for MAP_CHANGED, addedEntries for
       * LIST_ADDED, and entry for the three single-row types; the others stay null.
       */
      private final EventType type;
      private Map<Person, PersonRow> entries;
      private List<PersonRow> addedEntries;
      private PersonRow entry;

      PersonEvent(final PersonEntryManager source, final Map<Person, PersonRow> entries) {
         super(source);
         type = EventType.MAP_CHANGED;
         this.entries = entries;
      }

      PersonEvent(final PersonEntryManager source, final List<PersonRow> addedEntries) {
         super(source);
         type = EventType.LIST_ADDED;
         this.addedEntries = addedEntries;
      }

      /**
       * Used for ENTRY_ADDED, ENTRY_REMOVED and ENTRY_CHANGED, with the caller choosing the type.
       */
      PersonEvent(final PersonEntryManager source, final EventType type, final PersonRow entry) {
         super(source);
         this.type = type;
         this.entry = entry;
      }

      public EventType getType() {
         return type;
      }

      public Map<Person, PersonRow> getEntries() {
         return entries;
      }

      public List<PersonRow> getAddedEntries() {
         return addedEntries;
      }

      public PersonRow getEntry() {
         return entry;
      }

   }

}
