package nl.oblano.atm.data.general;

import java.util.GregorianCalendar;

import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.QualifiedDate;

/**
 * The time span between two dates in years, months and days, with the precision that follows
 * from the qualifiers and the completeness of the dates. The span is always stored as a positive
 * value; {@link #isNegative()} tells whether the end lies before the start.
 */
public final class Age {

    /**
     * The precision of an age.
     */
    public enum Precision {
        /** Both dates are complete and exact. */
        EXACT,
        /** The age is approximate: a date is about or incomplete. */
        ABOUT,
        /** The age is at least the computed span. */
        MINIMUM,
        /** The age is at most the computed span. */
        MAXIMUM,
        /** The bounds contradict each other; the span says nothing. */
        FUZZY
    }

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private final boolean empty;
    private final boolean negative;
    private final int years;
    private final int months;
    private final int days;
    private final long totalDays;
    private final Precision precision;

    /**
     * Constructs an empty age.
     */
    public Age() {
        empty = true;
        negative = false;
        years = 0;
        months = 0;
        days = 0;
        totalDays = 0;
        precision = Precision.EXACT;
    }

    /**
     * Constructs the age between two exact dates.
     *
     * @param start the start date
     * @param end   the end date
     */
    public Age(final HistoricalDate start, final HistoricalDate end) {
        this(new QualifiedDate(start), new QualifiedDate(end));
    }

    /**
     * Constructs the age between two qualified dates.
     *
     * @param start the start date
     * @param end   the end date
     */
    public Age(final QualifiedDate start, final QualifiedDate end) {
        empty = false;
        HistoricalDate from = start.getDate();
        HistoricalDate to = end.getDate();
        if (!from.hasYear() || !to.hasYear()) {
            // Without both years no span can be computed.
            negative = false;
            years = 0;
            months = 0;
            days = 0;
            totalDays = 0;
            precision = Precision.FUZZY;
            return;
        }
        negative = from.compareDates(to) > 0;
        if (negative) {
            final HistoricalDate d = from;
            from = to;
            to = d;
        }
        final boolean monthsKnown = from.getMonth() >= 0 && to.getMonth() >= 0;
        final boolean daysKnown = monthsKnown && from.getDay() > 0 && to.getDay() > 0;
        int y = signedYear(to) - signedYear(from);
        int m = monthsKnown ? to.getMonth() - from.getMonth() : 0;
        int d = daysKnown ? to.getDay() - from.getDay() : 0;
        if (d < 0) {
            m--;
            final GregorianCalendar calendar = to.getCalendar();
            calendar.add(GregorianCalendar.MONTH, -1);
            d += calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        }
        if (m < 0) {
            y--;
            m += 12;
        }
        years = y;
        months = m;
        days = d;
        totalDays = Math.round((double) (to.getCalendar().getTimeInMillis()
                - from.getCalendar().getTimeInMillis()) / MILLIS_PER_DAY);
        Precision p = combine(startPrecision(start.getQualifier()), endPrecision(end.getQualifier()));
        if (p == Precision.EXACT && !(from.isComplete() && to.isComplete())) {
            p = Precision.ABOUT;
        }
        precision = p;
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    /**
     * Returns the length of the span in days.
     *
     * @return the number of days between the dates
     */
    public long getTotalDays() {
        return totalDays;
    }

    public Precision getPrecision() {
        return precision;
    }

    /**
     * Returns whether this age was constructed without dates.
     *
     * @return true for an empty age
     */
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Returns whether the end date lies before the start date.
     *
     * @return true if the span runs backwards
     */
    public boolean isNegative() {
        return negative;
    }

    /**
     * Compares the length of this age with the given age; a negative age counts below zero.
     *
     * @param other the age to compare with
     * @return &lt;0, 0 or &gt;0 when this age is shorter, equal or longer
     */
    public int compareAges(final Age other) {
        return Long.compare(negative ? -totalDays : totalDays, other.negative ? -other.totalDays : other.totalDays);
    }

    @Override
    public String toString() {
        return (negative ? "-" : "") + years + "y " + months + "m " + days + "d (" + totalDays + " days, " + precision + ")";
    }

    private static int signedYear(final HistoricalDate date) {
        return date.isBc() ? -date.getYear() : date.getYear();
    }

    private static Precision startPrecision(final QualifiedDate.Qualifier qualifier) {
        // Started before the date means the age is at least the span; started after means at most.
        return switch (qualifier) {
            case EXACT -> Precision.EXACT;
            case ABOUT -> Precision.ABOUT;
            case BEFORE -> Precision.MINIMUM;
            case AFTER -> Precision.MAXIMUM;
        };
    }

    private static Precision endPrecision(final QualifiedDate.Qualifier qualifier) {
        return switch (qualifier) {
            case EXACT -> Precision.EXACT;
            case ABOUT -> Precision.ABOUT;
            case BEFORE -> Precision.MAXIMUM;
            case AFTER -> Precision.MINIMUM;
        };
    }

    private static Precision combine(final Precision p1, final Precision p2) {
        if (p1 == p2 || p2 == Precision.EXACT) {
            return p1;
        } else if (p1 == Precision.EXACT) {
            return p2;
        } else {
            return Precision.FUZZY;
        }
    }

}
