package nl.oblano.atm.data.genealogy;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.util.PropertyChangeSource;
import nl.oblano.util.VetoablePropertyChangeSupport;

/**
 * Persons are keyed by id in a TreeMap, so iteration follows id order. Families are not stored;
 * they are derived from the persons' partner families.
 */
public final class FamilyTree implements PropertyChangeSource {

    private final TreeMap<Integer, Person> personMap = new TreeMap<>();
    private Person reference;
    /**
     * Last family id handed out; a value below 1 means the next id is recomputed from the existing
     * families.
     */
    private int familyIdNumber;
    private final VetoablePropertyChangeSupport changeHandler = new VetoablePropertyChangeSupport(this);


    public FamilyTree() {}


    /**
     * Creates a person with a valid id.
     *
     * @return the new person
     */
    public Person createPerson() {
        // The person is not added, so two calls without adding return the same id. For example,
        // with ids 1, 2 and 7 both give 8.
        Person person = new Person(getNextPersonId());
        person.setCreationDateTime(new DatedItem());
        return person;
    }

    /**
     * Creates a family with a valid id.
     *
     * @return the new family
     */
    public Family createFamily() {
        // Unlike person ids, this advances the family counter, so consecutive calls differ even
        // before the families are added.
        return new Family(getNextFamilyId());
    }

    /**
     * Adds the given person to the family tree, if the tree does not yet contain a person with the same id.
     * If the person's id equals -1, the method assigns a valid id to the person.
     *
     * @param person the person to be added
     */
    public void addPerson(Person person) {
        // -1 marks an unassigned id. A person whose id is already taken is silently ignored, even
        // if it is a different object.
        if (person.getId() == -1) {
            person.setId(getNextPersonId());
        }
        if (!personMap.containsKey(person.getId())) {
            updatePersonList(null, person);
        }
    }

    /**
     * Removes the given person from the family tree.
     *
     * @param person the person to be removed from the family tree
     */
    public void removePerson(Person person) {
        if (personMap.containsKey(person.getId())) {
            updatePersonList(person, null);
            if (reference != null && reference.getId() == person.getId()) {
                setReferencePerson(null);
            }
        }
    }


    /**
     * Returns a new list of all persons in this family tree, ordered by person id.
     *
     * @return a list of all persons
     */
    public List<Person> getPersons() {
        return new ArrayList<>(personMap.values());
    }


    public Person getPerson(int id) {
        return personMap.get(id);
    }

    /**
     * Returns the amount of persons in this family tree.
     *
     * @return the amount of persons
     */
    public int getNumberOfPersons() {
        return personMap.size();
    }


    /**
     * Indicates whether the given person is a member of this family tree.
     *
     * @param person the person to be tested
     * @return true if the person belongs to this family tree otherwise false
     */
    public boolean containsPerson(Person person) {
        return personMap.containsKey(person.getId());
    }

    /**
     * Returns the first person in the family tree.
     * This person has the lowest person id.
     *
     * @return the first person in the family tree
     */
    public Person getFirstPerson() {
        if (!personMap.isEmpty()) {
            return personMap.firstEntry().getValue();
        } else {
            return null;
        }
    }

    /**
     * p need not be in the tree; neighbours are found by id, and null is returned at either end.
     */
    public Person getPreviousPerson(Person p) {
        Map.Entry<Integer, Person> entry = personMap.lowerEntry(p.getId());
        if (entry != null) {
            return entry.getValue();
        } else {
            return null;
        }
    }

    public Person getNextPerson(Person p) {
        Map.Entry<Integer, Person> entry = personMap.higherEntry(p.getId());
        if (entry != null) {
            return entry.getValue();
        } else {
            return null;
        }
    }

    /**
     * Returns the reference person in this family tree if it has one.
     * Otherwise the method returns null.
     *
     * @return the reference person
     */
    public Person getReferencePerson() {
        return reference;
    }

    /**
     * Sets the given person as the reference in this family tree.
     * The method accepts that the parameter is set to null.
     *
     * @param person the person to be set as the reference person
     */
    public void setReferencePerson(Person person) {
        final Person oldReference = reference;
        // Keeps the reference flag in sync on both persons; the change fires even when the same
        // person is set again.
        if (oldReference != null) {
            oldReference.setReference(false);
        }
        reference = person;
        if (reference != null) {
            reference.setReference(true);
        }
        changeHandler.firePropertyChange("ReferencePerson", oldReference, reference);
    }

    /**
     * Returns all persons that are public.
     *
     * @return a list of public persons
     */
    public List<Person> getPublicPersons() {
        List<Person> list = new ArrayList<>();
        for (Person person : personMap.values()) {
            if (person.isPublic()) {
                list.add(person);
            }
        }
        return list;
    }


    /**
     * Adds the partners and children of the given family to the family tree.
     * If the family's id equals -1, the method assigns a valid id to the family.
     *
     * @param family the family to be added
     */
    public void addFamily(Family family) {
        if (family.getId() == -1) {
            family.setId(getNextFamilyId());
        }
        // Only partners and children are stored. The family itself is reached later through its
        // partners' getPartnerFamilies.
        for (Person person : family.getPartners()) {
            addPerson(person);
        }
        for (Person person : family.getChildren()) {
            addPerson(person);
        }
    }


    /**
     * Returns a new list of all families in this family tree, ordered by family id.
     *
     * @return a list of all families
     */
    public List<Family> getFamilies() {
        return new ArrayList<>(createFamilyMap().values());
    }


    /**
     * Adds the given property change listener to this family tree and
     * to all its members.
     *
     * @param listener a property change listener
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Covers only the current persons. Persons added later get the tree's listeners through
        // addListenersToProperty.
        changeHandler.addPropertyChangeListener(listener);
        for (Person person : personMap.values()) {
            person.addPropertyChangeListener(listener);
        }
    }

    /**
     * Removes the given property change listener from this family tree and
     * from all its members.
     *
     * @param listener a property change listener
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeHandler.removePropertyChangeListener(listener);
        for (Person person : personMap.values()) {
            person.removePropertyChangeListener(listener);
        }
    }

    /**
     * Loads the given persons into the tree without firing a person list change.
     *
     * @param map the persons to be loaded.
     */
    public void loadPersonMap(Map<Integer, Person> map) {
        // Loaded persons get no tree listeners. Only the first flagged reference in id order
        // becomes the reference, and setReferencePerson fires its change.
        personMap.putAll(map);
        for (Person person : personMap.values()) {
            if (person.isReference()) {
                setReferencePerson(person);
                break;
            }
        }
    }

    /**
     * Merges the given other tree in this tree.
     *
     * @param other the tree to be merged
     */
    public void merge(FamilyTree other) {
        List<Person> persons = other.getPersons();
        if (persons.isEmpty()) {
            return;
        }
        // Ids are renumbered only when this tree already has persons. For example, if this tree
        // goes up to id 10, three incoming persons become 11, 12 and 13.
        if (!personMap.isEmpty()) {
            int id = getNextPersonId();
            for (Person p : persons) {
                p.setId(id++);
            }
            // Computed before the incoming persons join, so the new family ids follow this tree's
            // own highest family id; the counter is then reset for recomputation.
            id = getNextFamilyId();
            for (Family family : other.getFamilies()) {
                family.setId(id++);
            }
            familyIdNumber = 0;
        }
        // An existing reference wins, and incoming reference flags are cleared. No PersonList
        // change fires.
        for (Person p : persons) {
            if (p.isReference()) {
                if (reference == null) {
                    // Set directly, bypassing setReferencePerson, so no ReferencePerson change
                    // fires.
                    reference = p;
                } else {
                    p.setReference(false);
                }
            }
            personMap.put(p.getId(), p);
            addListenersToProperty(p);
        }
    }

    /**
     * This method should be called when the id property of a person has changed.
     *
     * @param p     the person whose id has changed
     * @param oldId the previous id of the person
     */
    public void personIdChanged(Person p, int oldId) {
        // Must be called after the id change, otherwise the map keeps the person under its stale
        // key.
        personMap.remove(oldId);
        personMap.put(p.getId(), p);
    }


    /**
     * This method has the effect of refreshing the ids of all persons in the family tree.
     */
    public void personIdsChanged() {
        // Rebuilds the keys from the current ids. If two persons now share an id, the one later in
        // the old id order wins.
        final List<Person> persons = getPersons();
        personMap.clear();
        for (Person p : persons) {
            personMap.put(p.getId(), p);
        }
    }

    /**
     * This method has the effect of emptying the id buffer.
     * Because of that, the next family id is computed again from the highest existing family id.
     */
    public void familyIdsChanged() {
        familyIdNumber = 0;
    }


    /**
     * Returns the string representation as the simple name of the class.
     *
     * @return the string representation
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    private void updatePersonList(Person oldPerson, Person newPerson) {
        // remove listeners from old entity
        if (oldPerson != null) {
            removeListenersFromProperty(oldPerson);
            personMap.remove(oldPerson.getId());
        }
        // add listeners to the new entity
        if (newPerson != null) {
            personMap.put(newPerson.getId(), newPerson);
            addListenersToProperty(newPerson);
        }
        // Fired after the map and listeners are updated; exactly one of old and new is non-null.
        changeHandler.firePropertyChange("PersonList", oldPerson, newPerson);
    }

    private void addListenersToProperty(PropertyChangeSource property) {
        PropertyChangeListener[] listeners = changeHandler.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            property.addPropertyChangeListener(listener);
        }
    }

    private void removeListenersFromProperty(PropertyChangeSource property) {
        PropertyChangeListener[] listeners = changeHandler.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            property.removePropertyChangeListener(listener);
        }
    }

    private int getNextPersonId() {
        if (personMap.isEmpty()) {
            return 1;
        } else {
            // lastKey is the highest id, so gaps are never reused; ids 1 and 5 give 6.
            return personMap.lastKey() + 1;
        }
    }

    /**
     * Returns a new family id.
     *
     * @return a new family id number
     */
    private int getNextFamilyId() {
        // For example, with families 3 and 5 and a counter of 0 this returns 6, and the next call
        // returns 7 without rescanning.
        if (familyIdNumber < 1) {
            final TreeMap<Integer, Family> familyMap = createFamilyMap();
            if (familyMap.isEmpty()) {
                familyIdNumber = 1;
            } else {
                familyIdNumber = familyMap.lastKey() + 1;
            }
        } else {
            familyIdNumber++;
        }
        return familyIdNumber;
    }


    /**
     * Generates and returns a TreeMap of all families.
     * The key of every family is it's id.
     *
     * @return a map with all families
     */
    private TreeMap<Integer, Family> createFamilyMap() {
        TreeMap<Integer, Family> map = new TreeMap<>();
        // Families are found through partners. Families with equal ids collapse into one entry.
        for (Person person1 : personMap.values()) {
            for (Family family : person1.getPartnerFamilies()) {
                map.put(family.getId(), family);
            }
        }
        return map;
    }

}
