package nl.oblano.atm.data.genealogy;

import java.io.Serializable;

import nl.oblano.util.Equality;

/**
 * This class represents a period in time.
 * <p>
 * After on object has been created, it is made immutable.
 */
public final class Period implements Serializable, Comparable {

    /**
     * Enumeration of possible period types.
     */
    public enum Type {

        /**
         * This type represents a period with only a day, starting and ending on this day.
         */
        DATE,

        /**
         * This type represents a period with only a starting day. The end day is unknown.
         */
        START,

        /**
         * This type represents a period with only an ending day. The start day is unknown.
         */
        END,

        /**
         * This type represents a period with a start and an end day.
         */
        RANGE

    }

    /**
     * start and end are set only by the constructors; without setters the object stays unchanged
     * after creation.
     */
    private final Type type;
    private QualifiedDate start;
    private QualifiedDate end;

    // = Constructors ====================================================================================

    /**
     * Constructor for a date.
     *
     * @param date the date
     */
    public Period(final QualifiedDate date) {

        this(Type.DATE, date);

    }

    /**
     * Constructor for a period with single date
     *
     * @param type can be DATE, START or END
     * @param date can be start date or end date based on type
     *
     * @throws IllegalArgumentException if type is RANGE
     */
    public Period(final Type type, final QualifiedDate date) {

        this.type = type;
        // A null type fails with a NullPointerException at this switch.
        switch ( type ) {
            case DATE:
                // For DATE, start and end refer to the same QualifiedDate object.
                start = date;
                end = date;
                break;
            case START:
                start = date;
                break;
            case END:
                end = date;
                break;
            case RANGE:
                throw new IllegalArgumentException();
        }

    }

    /**
     * Constructor for period.
     *
     * @param type can be RANGE
     * @param start the starting date
     * @param end the ending date
     *
     * @throws IllegalArgumentException if type is not RANGE or if a date is missing
     */
    public Period(final Type type, final QualifiedDate start, final QualifiedDate end) {

        // The fields are assigned before validation; any invalid type or missing date still ends
        // in an exception, so no object is created.
        this.type = type;
        this.start = start;
        this.end = end;

        switch ( type ) {
            case RANGE:
                if ( start == null || end == null ) {
                    throw new IllegalArgumentException();
                }
                break;
            case DATE:
            case START:
            case END:
                throw new IllegalArgumentException();
        }

    }

    /**
     * Copy constructor.
     *
     * @param period the period to copy
     */
    public Period(final Period period) {

        type = period.type;
        // Dates are copied deeply. A copied DATE period gets two distinct but separately copied
        // dates for start and end.
        if ( period.start != null ) {
            start = new QualifiedDate(period.start);
        }
        if ( period.end != null ) {
            end = new QualifiedDate(period.end);
        }

    }

    // = General access methods ==========================================================================

    /**
     * Returns the type of period.
     *
     * @return the type of period
     */
    public Type getType() {

        return type;

    }

    /**
     * Returns the date if the type of this period is {@link Type#DATE}, {@link Type#START} or {@link Type#END}.
     *
     * @return the date, null in other cases
     */
    public QualifiedDate getDate() {

        // START returns the start date and END returns the end date; RANGE gives null.
        if ( type == Type.DATE || type == Type.START ) {
            return start;
        } else if ( type == Type.END ) {
            return end;
        }

        // Only for types RANGE
        return null;

    }

    /**
     * Returns the start date of this period.
     *
     * @return the start date, or null if type is {@link Period.Type#END}.
     */
    public QualifiedDate getStart() {

        return start;

    }

    /**
     * Returns the end date of this period.
     *
     * @return the end date, or null if type is {@link Period.Type#START}.
     */
    public QualifiedDate getEnd() {

        return end;

    }

    /**
     * Returns whether the period is valid. This means that all provided dates must valid.
     * <p>
     * If {@code ordered} is set to <code>true</code>, start date must be earlier than end date.
     *
     * @param ordered true for checking the logical order of the dates
     * @return true if the period is valid, otherwise false
     */
    public boolean isValid(final boolean ordered) {

        switch ( type ) {
            case DATE:
            case START:
                return start != null && start.hasDate();
            case END:
                return end != null && end.hasDate();
            case RANGE:
                // Ordered means strictly earlier, so a RANGE with equal start and end is invalid
                // when ordered.
                if  ( ordered ) {
                    return start.hasDate() && end.hasDate() && start.compareQualified(end) < 0;
                } else {
                    return start.hasDate() && end.hasDate();
                }
            default:
                return false;
        }

    }

    /**
     * Returns whether the dates of this period are within chronological order.
     *
     * @return true if the dates of the period are within order
     */
    public boolean isRangeOrdered() {

        // Always false for anything other than RANGE.
        return type == Type.RANGE && start.compareQualified(end) < 0;

    }

    // = General methods =================================================================================

    /**
     * Returns if this period is equal to the given object.
     * <p>
     * All dates must be equal.
     *
     * @param obj object to compare with
     * @return true if both are the same object
     */
    @Override
    public boolean equals(final Object obj) {

        if ( obj == this ) {
            return true;
        }
        if ( obj instanceof Period ) {
            final Period other = (Period)obj;
            if ( type != other.type ) {
                return false;
            }
            if ( !Equality.equal(start, other.start) ) {
                return false;
            }
            return Equality.equal(end, other.end);
        }
        return false;

    }

    /**
     * Returns a hash code for this period, consistent with {@link #equals(Object)}.
     * <p>
     * Only the type is used, so equal periods always share the same hash code.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {

        return type.hashCode();

    }

    /**
     * Compares this period with the given period based on their dates.
     *
     * @param p the period to compare with
     * @return &lt;0 if this period occurs before the given period
     * 0 if both are the same
     * &gt;0 if this period occurs after the given period
     */
    public int compareDates(final Period p) {

        // Two END periods compare on their end dates; two START periods compare on their start
        // dates.
        if ( start == null && p.start == null ) {
            return end.compareQualified(p.end);
        }
        if ( end == null && p.end == null ) {
            return start.compareQualified(p.start);
        }

        if ( start != null && p.start != null ) {
            int t = start.compareQualified(p.start);
            if ( t != 0 ) { // one date is lower than the other date
                return t;
            }
            // Equal starts: a period with an end sorts before one without. For example, DATE on a
            // day comes before START on that same day.
            if ( end != null && p.end != null ) {
                return end.compareQualified(p.end);
            }
            // at least one is without end date
            if ( end != null ) {
                return -1;
            }
            return 1;
        }
        // Only one of the periods has a start date:
        // compare it with the end date of the other period
        if ( start != null ) {
            // Only this period has a start, and it is compared with the other's end. On a tie,
            // this period (the one with a start) sorts after.
            int t = start.compareQualified(p.end);
            if ( t != 0 ) { // one date is lower than the other date
                return t;
            }
            return 1;
        }
        // Only the other period has a start date
        int t = end.compareQualified(p.start);
        if ( t != 0 ) { // one date is lower than the other date
            return t;
        }
        return -1;

    }

    /**
     * @return a string representation of this period
     */
    @Override
    public String toString() {

        return "Period: type " + type + ", start [" + start + "], end [" + end + "]";

    }

    // === Overridden methods ============================================================================

    /**
     * Compares this period with the specified period based on the dates of this periods.
     *
     * @param o An object representing the period to be compared
     */
    @Override
    public int compareTo(final Object o) {

        // Any argument that is not a Period throws a ClassCastException.
        return compareDates((Period)o);

    }

}
