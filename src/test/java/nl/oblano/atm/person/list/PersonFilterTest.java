/*
 * Checks the person-list filter's birth-year bounds, using persons built by bornIn that differ
 * only in the year of their birth event.
 */
package nl.oblano.atm.person.list;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.general.YearRange;

/**
 * The person-list filter (Filter dialog of the person list): year bounds of the birth event.
 */
class PersonFilterTest {

    /**
     * Builds a new person with a fixed name and a birth date whose other parts are always 2 and
     * 12, so the year passed in is the only thing the filter can tell apart.
     */
    private static Person bornIn(final int year) {
        final Person person = new Person();
        person.setName(new PersonName("Jan", "", "Jansen"));
        final Birth birth = new Birth();
        birth.setDate(new QualifiedDate(new HistoricalDate(year, 2, 12)));
        person.setLifeEvent(Birth.class, birth);
        return person;
    }

    @Test
    void emptyFilterAcceptsEveryPerson() {
        assertTrue(new PersonFilter().acceptsPerson(bornIn(1850)));
        // A filter with no criteria still rejects a null person.
        assertFalse(new PersonFilter().acceptsPerson(null));
    }

    @Test
    void birthYearRangeIsInclusiveAndOpenEnded() {
        final PersonFilter filter = new PersonFilter();
        // A null end leaves the range open above, and the start year itself counts as inside: 1850
        // passes and 1849 fails.
        filter.setStartYearFilter(new YearRange(1850, null));
        assertTrue(filter.acceptsPerson(bornIn(1850)));
        assertFalse(filter.acceptsPerson(bornIn(1849)));
        // With the range replaced, the same 1850 birth lies after the end year 1849 and is
        // rejected.
        filter.setStartYearFilter(new YearRange(1800, 1849));
        assertFalse(filter.acceptsPerson(bornIn(1850)));
    }

}
