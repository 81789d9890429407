package nl.oblano.atm.ui.age;

import nl.oblano.atm.data.genealogy.Person;

/**
 * Interface for a class with a reference to a person.
 */
public interface PersonData {

    /**
     * Returns a reference to the person.
     * @return the person
     */
    Person getPerson();

}
