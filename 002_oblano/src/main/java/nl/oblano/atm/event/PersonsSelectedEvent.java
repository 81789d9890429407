package nl.oblano.atm.event;

import java.util.EventObject;
import java.util.List;

import nl.oblano.atm.data.genealogy.Person;

/**
 * Event carrying a list of persons.
 */
public final class PersonsSelectedEvent extends EventObject {

    private final List<Person> persons;


    /**
     * The list is stored as passed, without a copy.
     */
    public PersonsSelectedEvent(final Object source, final List<Person> persons) {
        super(source);
        this.persons = persons;
    }

    /**
     * @return the selected persons
     */
    public List<Person> getPersons() {
        return persons;
    }
}
