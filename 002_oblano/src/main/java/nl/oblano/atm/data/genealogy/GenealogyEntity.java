package nl.oblano.atm.data.genealogy;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.filter.PersonComparators;
import nl.oblano.messages.Messages;
import nl.oblano.util.PropertyChangeSource;
import nl.oblano.util.VetoablePropertyChangeSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for persons and families. It holds life events, passive associations and notes. The set,
 * add, remove and replace methods fire property changes; the load methods change state silently.
 */
public abstract class GenealogyEntity extends GenealogyObject implements PropertyChangeSource {

    private static final Logger logger = LoggerFactory.getLogger(GenealogyEntity.class);

    public static final String PROPERTY_LIFE_EVENT_LIST = "LifeEventList";
    public static final String PROPERTY_PASSIVE_ASSOCIATION_LIST = "PassiveAssociationList";
    public static final String PROPERTY_NOTES = "Notes";

    /**
     * These shared immutable empty lists mean "nothing stored yet". Code compares against them by
     * identity to decide when to allocate a real list, so they must never be written to.
     */
    private static final List<LifeEvent> EMPTY_EVENT_LIST = Collections.emptyList();
    private static final List<Association> EMPTY_ASSOCIATION_LIST = Collections.emptyList();


    private List<LifeEvent> lifeEventList = EMPTY_EVENT_LIST;
    private List<Association> associationList = EMPTY_ASSOCIATION_LIST;
    /**
     * The note map is always replaced as a whole, never changed in place, so the old map given to
     * listeners keeps the previous state.
     */
    private Map<NoteCategory, Note> noteMap = Collections.emptyMap();

    /**
     * Listeners are not serialized, and readObject recreates this handler after reading.
     */
    protected transient VetoablePropertyChangeSupport changeHandler = new VetoablePropertyChangeSupport(this);


    public GenealogyEntity(int id) {
        super(id);
    }


    public abstract boolean isPublic();

    public abstract String getDescription();

    /**
     * Adds the given property change listener to this entity.
     *
     * @param listener a property change listener
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeHandler.addPropertyChangeListener(listener);
    }

    /**
     * Removes the given property change listener from this entity.
     *
     * @param listener a property change listener
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeHandler.removePropertyChangeListener(listener);
    }

    /**
     * Adds a life event without firing a property change.
     * Except for relationships, an existing event of the same class is logged and replaced.
     * <p/>
     * Giving the parameter a null value does nothing.
     *
     * @param event the event to load
     */
    public void loadLifeEvent(LifeEvent event) {
        // Null events and events already present (by equals) are ignored.
        if (event != null && !lifeEventList.contains(event)) {

            if (lifeEventList == EMPTY_EVENT_LIST) {
                lifeEventList = new ArrayList<>();
            }

            Class eventClass = event.getClass();

            // Several relationships may coexist. Any other event class is kept only once, matched
            // by exact class, so a subclass counts as a different class.
            if (eventClass != Relationship.class) {
                // Iterates over an array copy because removing from the list while iterating it
                // would throw ConcurrentModificationException.
                for (LifeEvent e : lifeEventList.toArray(new LifeEvent[0])) {
                    if (e.getClass() == eventClass) {
                        logger.error(Messages.getText("Msg|Gedcom|MultipleLifeEvents",
                                getDescription(), e, event));
                        lifeEventList.remove(e);
                    }
                }
            }

            lifeEventList.add(event);
        }
    }

    /**
     * Returns the first life event of the given type, or null if no event of that type
     * is present. When several relationships are present, a marriage is preferred.
     * <p/>
     * This method only returns a life event whose class is exactly the given type,
     * so any subclasses are ignored.
     *
     * @param eventClass the class of the requested life event
     * @return the life event if its exists or else null
     */
    public <T extends LifeEvent> T getLifeEvent(Class<T> eventClass) {
        // Several relationships can exist, so a MARRIAGE is picked first; otherwise the earliest
        // in list order is returned.
        if (eventClass.equals(Relationship.class)) {
            List<Relationship> list = new ArrayList<>();
            for (LifeEvent lifeEvent : lifeEventList) {
                if (lifeEvent.getClass().equals(eventClass)) {
                    list.add((Relationship)lifeEvent);
                }
            }
            if (list.isEmpty()) {
                return null;
            } else if (list.size() == 1) {
                return (T)list.get(0);
            } else {
                for (Relationship r : list) {
                    if (r.getType() == Relationship.Type.MARRIAGE) {
                        return (T)r;
                    }
                }
                return (T)list.get(0);
            }
        } else {
            for (LifeEvent lifeEvent : lifeEventList) {
                if (lifeEvent.getClass().equals(eventClass)) {
                    return (T)lifeEvent;
                }
            }
            return null;
        }
    }

    /**
     * Sets the given event as a life event.
     * <p/>
     * This method replaces the event of the same type.
     * <p/>
     * Giving the second parameter a null value removes the event of the given type.
     *
     * @param eventClass the type of the event
     * @param event the event
     */
    public <T extends LifeEvent> void setLifeEvent(Class<T> eventClass, LifeEvent event) {
        // The event's exact class must equal eventClass, otherwise this throws
        // IllegalArgumentException.
        if (event != null && !event.getClass().equals(eventClass)) {
            throw new IllegalArgumentException("Event " + event + " is not of type " + eventClass.getSimpleName());

        }
        // If no event of that type exists, the change carries an empty old list.
        replaceLifeEvent(getLifeEvent(eventClass), event);
    }

    /**
     * Removes the given event, if it is present.
     * The event should be an exact instance of a life event present in this entity.
     * The parameter may be null.
     *
     * @param event the event
     * @see #hasLifeEvent
     */
    public void removeLifeEvent(LifeEvent event) {
        replaceLifeEvent(event, null);
    }

    /**
     * Removes all life events from this entity.
     */
    public void removeLifeEvents() {
        if (!lifeEventList.isEmpty()) {
            // The old list is a copy, because passing the live list would make removeAll empty the
            // argument too and listeners would get an empty old value.
            updateLifeEventList(new ArrayList<>(lifeEventList), EMPTY_EVENT_LIST);
        }
    }

    /**
     * Returns the list of all life events in this entity object.
     *
     * @return a list with all life events in this entity
     */
    public List<LifeEvent> getLifeEvents() {
        // This is the live internal list, possibly the shared immutable empty list, so callers
        // cannot add to it.
        return lifeEventList;
    }

    /**
     * Returns whether this entity object has life events.
     *
     * @return true if this entity has life events else false
     */
    public boolean hasLifeEvent() {
        return !lifeEventList.isEmpty();
    }

    /**
     * Adds an association without firing a property change.
     *
     * @param association the association
     */
    public void loadPassiveAssociation(Association association) {
        // The list is allocated even when the association turns out to be a duplicate.
        if (associationList == EMPTY_ASSOCIATION_LIST) {
            associationList = new ArrayList<>();
        }
        if (!associationList.contains(association)) {
            associationList.add(association);
        }
    }

    /**
     * Adds the given passive (inverse) association.
     *
     * @param association the association to be added
     */
    public void addPassiveAssociation(Association association) {
        // Already present means nothing is done and no change event fires.
        if (!associationList.contains(association)) {
            List<Association> list = new ArrayList<>();
            list.add(association);
            updatePassiveAssociationList(EMPTY_ASSOCIATION_LIST, list);
        }
    }

    /**
     * Removes the given passive (inverse) association.
     *
     * @param association the association to be removed
     */
    public void removePassiveAssociation(Association association) {
        if (associationList.contains(association)) {
            List<Association> list = new ArrayList<>();
            list.add(association);
            updatePassiveAssociationList(list, EMPTY_ASSOCIATION_LIST);
        }
    }

    /**
     * Removes all passive (inverse) associations from this object.
     */
    public void removePassiveAssociations() {
        if (!associationList.isEmpty()) {
            updatePassiveAssociationList(new ArrayList<>(associationList), EMPTY_ASSOCIATION_LIST);
        }
    }

    /**
     * Replaces one passive (inverse) association by another.
     *
     * @param oldAssociation the association to be replaced
     * @param newAssociation the replacing association
     */
    public void replacePassiveAssociation(Association oldAssociation, Association newAssociation) {

        // The change fires even when oldAssociation is absent; newAssociation is appended without
        // a duplicate check.
        List<Association> oldList = new ArrayList<>();
        oldList.add(oldAssociation);

        List<Association> newList = new ArrayList<>();
        newList.add(newAssociation);

        updatePassiveAssociationList(oldList, newList);
    }

    /**
     * Returns all passive (inverse) associations, unsorted.
     *
     * @return a list of all passive (inverse) associations
     */
    public List<Association> getUnsortedPassiveAssociations() {
        return associationList;
    }

    /**
     * Returns all passive (inverse) associations, sorted.
     *
     * @return a list of all passive (inverse) associations
     */
    public List<Association> getPassiveAssociations() {
        if (!associationList.isEmpty()) {
            // Sorts the stored list in place, so the order seen through
            // getUnsortedPassiveAssociations changes too.
            PersonComparators.sortAssociationsByPerson(associationList);
        }
        return associationList;
    }

    /**
     * Returns all passive (inverse) associations of the given associate event.
     *
     * @param eventClass the class of associate event
     * @return a list of all passive (inverse) associations
     */
    public List<Association> getPassiveAssociations(Class<? extends LifeEvent> eventClass) {
        List<Association> list = new ArrayList<>();
        for (Association association : associationList) {
            if (association.getEventClass().equals(eventClass)) {
                list.add(association);
            }
        }
        // Returns a new filtered list, matched by exact event class.
        PersonComparators.sortAssociationsByPerson(list);
        return list;
    }

    /**
     * Returns the note of the given type.
     * <p/>
     * If the requested note does not exist, the method returns null.
     *
     * @param noteType the type of the requested note
     * @return the requested note or null
     */
    public Note getNote(NoteCategory noteType) {
        return noteMap.get(noteType);
    }

    /**
     * Set a note for the given type.
     * <p/>
     * If a note of the same type exists, it is replaced by the new note.
     * Giving the second parameter a null value removes the note of the given type.
     *
     * @param noteType the type of the given note
     * @param note     the note to be set
     */
    public void setNote(NoteCategory noteType, Note note) {
        // Works on a copy so the previous map stays intact as the old value for listeners.
        final Map<NoteCategory, Note> map = new HashMap<>(noteMap);
        if (note != null) {
            map.put(noteType, note);
        } else {
            map.remove(noteType);
        }
        setNotes(map);
    }

    private void replaceLifeEvent(LifeEvent oldEvent, LifeEvent newEvent) {

        List<LifeEvent> oldList = EMPTY_EVENT_LIST;
        // The old event is reported only if present, so listeners never see removal of an event
        // that was not there.
        if (oldEvent != null && lifeEventList.contains(oldEvent)) {
            oldList = new ArrayList<>();
            oldList.add(oldEvent);
        }

        List<LifeEvent> newList = EMPTY_EVENT_LIST;
        if (newEvent != null) {
            newList = new ArrayList<>();
            newList.add(newEvent);
        }

        updateLifeEventList(oldList, newList);
    }

    private void updateLifeEventList(List<LifeEvent> oldList, List<LifeEvent> newList) {
        // Replaces the shared immutable empty list before mutating, since addAll on it would throw
        // UnsupportedOperationException.
        if (lifeEventList == EMPTY_EVENT_LIST) {
            lifeEventList = new ArrayList<>();
        }
        lifeEventList.removeAll(oldList);
        lifeEventList.addAll(newList);
        // Fires after the list is updated; old and new values are the removed and added items, not
        // whole lists.
        changeHandler.firePropertyChange(PROPERTY_LIFE_EVENT_LIST, oldList, newList);
    }

    private void updatePassiveAssociationList(List<Association> oldList, List<Association> newList) {
        if (associationList == EMPTY_ASSOCIATION_LIST) {
            associationList = new ArrayList<>();
        }
        associationList.removeAll(oldList);
        associationList.addAll(newList);
        changeHandler.firePropertyChange(PROPERTY_PASSIVE_ASSOCIATION_LIST, oldList, newList);
    }

    private void setNotes(Map<NoteCategory, Note> noteMap) {
        Map<NoteCategory, Note> oldNoteMap = this.noteMap;
        this.noteMap = noteMap;
        changeHandler.firePropertyChange(PROPERTY_NOTES, oldNoteMap, this.noteMap);
    }

    // Serialization

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // changeHandler is transient and comes back null, so it must be rebuilt before any
        // listener call.
        in.defaultReadObject();
        this.changeHandler = new VetoablePropertyChangeSupport(this);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

}
