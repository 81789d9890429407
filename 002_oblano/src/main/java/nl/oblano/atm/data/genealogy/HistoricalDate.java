package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.DateFormatKind;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.Messages;

/**
 * Class for historical dates.
 * If any part of the date is unknown, the value -1 will be used.<br>
 * The month value is zero based!
 */
public final class HistoricalDate implements Serializable, Comparable {

    private final int year;
    private final int month;
    private final int day;
    private final boolean bc;
    /**
     * Lazily built calendar cache. The date fields never change, so the cache cannot go stale. It
     * is transient and rebuilt after deserialization.
     */
    private transient GregorianCalendar calendar;

    /**
     * Today's date. The month is zero-based, as with Calendar.MONTH.
     */
    public HistoricalDate() {
        final GregorianCalendar calendar = new GregorianCalendar();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.bc = false;
    }

    public HistoricalDate(final int year, final int month, final int day) {
        this(year, month, day, false);
    }

    public HistoricalDate(final int year, final int month, final int day, final boolean bc) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.bc = bc;
    }

    public HistoricalDate(final HistoricalDate date) {
        this.year = date.year;
        this.month = date.month;
        this.day = date.day;
        this.bc = date.bc;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isBc() {
        return bc;
    }

    public String formatDefault() {
        return format(DateFormat.getProgramFormat(), DateFormatKind.PROGRAM);
    }

    public String format(final DateFormatKind type) {
        return format(DateFormat.getProgramFormat(), type);
    }

    public String format(final DateFormat format) {
        return format(format, DateFormatKind.PROGRAM);
    }

    public String format(final DateFormat format, final DateFormatKind type) {
        // With no year the result is "". BC dates get the era label after the text, e.g. "... BC"
        // for ISO.
        if (!hasYear()) {
            return "";
        }
        final String text = format.format(this, null);
        if (bc) {
            return text + " " + getEraLabel(type);
        } else {
            return text;
        }
    }

    /**
     * Returns a calendar for this date.<br>
     * @return  a calendar for this date.
     */
    public GregorianCalendar getCalendar() {
        // Null without a year. An unknown month becomes January (0) and an unknown day becomes 1,
        // so year 1850 with -1/-1 gives 1 January 1850.
        if (!hasYear()) {
            return null;
        }
        if (calendar == null) {
            int m = month;
            if (m < 0) {
                m = 0;
            }
            int d = day;
            if (d < 1) {
                d = 1;
            }
            calendar = new GregorianCalendar(year, m, d);
            if (bc) {
                calendar.set(Calendar.ERA, GregorianCalendar.BC);
            }
        }
        // A clone is returned so callers cannot alter the cache.
        return (GregorianCalendar)calendar.clone();
    }

    public boolean hasYear() {
        // A year of 0 or below counts as unknown. BC is expressed by the flag, not by the sign.
        return year > 0;
    }

    public boolean isComplete() {
        return year > 0 && month != -1 && day != -1;
    }

    /**
     * Checks it this date is earlier, the same as, or later than the passed-in date.
     * @param otherDate date to compare to
     * @return  0 when the dates are the same,
     * &lt; 0 when this date is earlier than the passed-in date,
     * or &gt; 0 when this date is later than the passed-in date.
     */
    public int compareDates(final HistoricalDate otherDate) {
        int myYear = year;
        // BC years are negated so they sort before AD: 50 BC becomes -50, below 10 AD. An unknown
        // month or day (-1) sorts before known ones in the same year.
        if (bc) {
            myYear *= -1;
        }
        int otherYear = otherDate.year;
        if (otherDate.bc) {
            otherYear *= -1;
        }
        // Returns raw differences, not -1/0/1, so callers should check only the sign.
        final int yearDiff = myYear - otherYear;
        if (yearDiff != 0) {
            return yearDiff;
        }
        final int monthDiff = month - otherDate.month;
        if (monthDiff != 0) {
            return monthDiff;
        }
        return day - otherDate.day;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof HistoricalDate hd) {
            return year == hd.year && month == hd.month && day == hd.day && this.bc == hd.bc;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(year, month, day, bc);
    }

    @Override
    public String toString() {
        return formatDefault();
    }

    public static String getEraLabel(final DateFormatKind type) {
        // This switch expression has no default, so a new DateFormatKind constant must be added here
        // before it compiles.
        return switch (type) {
            case ISO -> "BC";
            case PROGRAM -> Messages.getText("Date|BC");
            case REPORT -> Texts.format("Date|BC");
        };
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException for anything that is not a HistoricalDate.
        return compareDates((HistoricalDate)o);
    }
}
