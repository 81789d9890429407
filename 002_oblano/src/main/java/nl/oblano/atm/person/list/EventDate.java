/*
 * Wraps a qualified date together with a short label so a table cell can show both and sort by the
 * date alone. Ordering goes through compareTo, then compareDate, then the date's compareQualified;
 * the label plays no part in the order.
 */
package nl.oblano.atm.person.list;

import nl.oblano.atm.data.genealogy.QualifiedDate;

/**
 * This class creates an event date class which can be used in the table.
 */
public final class EventDate implements Comparable {

    private final QualifiedDate date;
    private final String label;


    public EventDate(final QualifiedDate date, final String label) {
        this.date = date;
        this.label = label;
    }


    public QualifiedDate getDate() {
        return date;
    }

    /**
     * A null other sorts before this one, giving 1. For example, a row that has no birth date
     * compares lower than one that has a date.
     */
    public int compareDate(final EventDate other) {
        if(other == null) {
            return 1;
        }
        return date.compareQualified(other.date);
    }

    @Override
    public String toString() {
        return label + " " + date;
    }

    @Override
    public int compareTo(final Object o) {
        // The cast throws ClassCastException if the table ever compares this with a non-EventDate
        // value.
        return compareDate((EventDate)o);
    }

}
