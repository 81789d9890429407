package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.Objects;

import nl.oblano.util.Equality;

/**
 * Class for qualified historical dates.
 */
public final class QualifiedDate implements Serializable, Comparable {

    /**
     * Qualifier options.
     */
    public enum Qualifier {
        EXACT,
        ABOUT,
        BEFORE,
        AFTER
    }

    /**
     * Must not be null, because hasDate and the formatting dereference it.
     */
    private final HistoricalDate date;
    private final Qualifier qualifier;

    /**
     * Creates a historical date with an exact qualifier.
     *
     * @param date historical date
     */
    public QualifiedDate(final HistoricalDate date) {
        this(date, Qualifier.EXACT);
    }

    /**
     * Creates a historical date with the given qualifier.
     *
     * @param date      historical date
     * @param qualifier date qualifier
     */
    public QualifiedDate(final HistoricalDate date, final Qualifier qualifier) {
        this.date = date;
        this.qualifier = qualifier;
    }

    public QualifiedDate(final QualifiedDate qualifiedDate) {
        // Deep-copies the date. The qualifier is shared.
        this.date = new HistoricalDate(qualifiedDate.date);
        this.qualifier = qualifiedDate.qualifier;
    }

    public HistoricalDate getDate() {
        return date;
    }

    public Qualifier getQualifier() {
        return qualifier;
    }

    public boolean isAbout() {
        return qualifier == Qualifier.ABOUT;
    }

    public boolean isBefore() {
        return qualifier == Qualifier.BEFORE;
    }

    public boolean isAfter() {
        return qualifier == Qualifier.AFTER;
    }

    public boolean hasDate() {
        // False when the year is unknown, whatever the qualifier.
        return date.hasYear();
    }

    /**
     * Returns a text representation of this date.<br>
     * If the date has a qualifier, the qualifier is added in front of the date.<br>
     * @return  a text representation of this date.
     */
    public String formatQualified() {
        // ABOUT gets "± ", BEFORE "< ", AFTER "> ", EXACT nothing. A date without a year formats
        // as "", which leaves just the prefix, e.g. "< ".
        if (qualifier == Qualifier.ABOUT) {
            return "\u00B1 "  + date.formatDefault();
        } else if (qualifier == Qualifier.BEFORE) {
            return "< "  + date.formatDefault();
        } else if (qualifier == Qualifier.AFTER) {
            return "> " + date.formatDefault();
        } else  {
            return date.formatDefault();
        }
    }

    /**
     * Checks it this date is earlier, the same as, or later than the passed-in date.
     * @param otherDate date to compare to
     * @return  0 when the dates are the same,
     * &lt; 0 when this date is earlier than the passed-in date,
     * or &gt; 0 when this date is later than the passed-in date.
     */
     public int compareQualified(final QualifiedDate otherDate) {
        // On an equal date the order is BEFORE < EXACT < ABOUT < AFTER. For example, EXACT against
        // ABOUT gives -1, and AFTER against BEFORE gives 1.
        final int dateDiff = date.compareDates(otherDate.date);
        if (dateDiff != 0) {
            return dateDiff;
        } else if (qualifier == otherDate.qualifier) {
            return 0;
        } else if (qualifier == Qualifier.BEFORE || otherDate.qualifier == Qualifier.AFTER) {
            return -1;
        } else if (qualifier == Qualifier.AFTER || otherDate.qualifier == Qualifier.BEFORE) {
            return 1;
        } else if (qualifier == Qualifier.EXACT) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof QualifiedDate qd) {
            // Both the date and the qualifier must match.
            if (!Equality.equal(this.date, qd.date)) {
                return false;
            }
            return this.qualifier == qd.qualifier;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, qualifier);
    }

    @Override
    public String toString() {
        return formatQualified();
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException for anything that is not a QualifiedDate.
        return compareQualified((QualifiedDate)o);
	}
}
