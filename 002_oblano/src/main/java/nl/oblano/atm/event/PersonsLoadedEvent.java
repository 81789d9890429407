package nl.oblano.atm.event;

import java.util.EventObject;
import java.util.List;

import nl.oblano.atm.data.genealogy.Person;

/**
 * Event fired when persons have been loaded into the open family tree, for example by a GEDCOM
 * import.
 */
public final class PersonsLoadedEvent extends EventObject {

    private final List<Person> persons;

    public PersonsLoadedEvent(final Object source, final List<Person> persons) {
        super(source);
        this.persons = persons;
    }

    public List<Person> getPersons() {
        return persons;
    }

    @Override
    public String toString() {
        return "PersonsLoaded: " + persons.size();
    }
}
