package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class contains a time of day.
 */
public final class TimeOfDay implements Serializable, Comparable {

    // Hour.
    private final int hour;

    // Minute.
    private final int minute;

    // Second.
    private final int second;

    // String with formatted time.
    private transient String text;

    /**
     * Constructor for the current time.
     */
    public TimeOfDay() {
        // Takes the current time in the default time zone of the JVM.
        final Calendar c = new GregorianCalendar();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
    }

    /**
     * Constructor.
     * @param hour hour
     * @param minute minute
     * @param second second
     */
    public TimeOfDay(final int hour, final int minute, final int second) {
        // Values are not range-checked, so any int is stored as given.
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    // Returns 0 if both objects represent the same time, a negative value if
    // this time is earlier than ts, a positive value if it is later.
    public int compareTime(final TimeOfDay ts) {
        // The fields are compared in order hour, minute, second, and the sign of the first nonzero
        // difference gives the order. Example: 10:05:00 against 09:59:59 gives 1.
        int i = hour - ts.hour;
        if(i != 0) {
            return i;
        } else {
            i = minute - ts.minute;
            if(i != 0) {
                return i;
            } else {
                return second - ts.second;
            }
        }
    }

    // Returns true if the object is equal to the parameter.
    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        } else if(o instanceof TimeOfDay) {
            final TimeOfDay ts = (TimeOfDay)o;
            return hour == ts.hour && minute == ts.minute && second == ts.second;
        } else {
            return false;
        }
    }

    // Returns a hash code consistent with equals.
    @Override
    public int hashCode() {
        return (hour * 31 + minute) * 31 + second;
    }

    // Returns a string representation of the object.
    @Override
    public final String toString() {
        return format();
    }

    // Creates a string representation.
    private String format() {
        // The text is built once. It is transient, so it is rebuilt after deserialization; the
        // final fields keep it consistent.
        if(text == null) {
            text = twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
        }
        return text;
    }

    // Pads the value with one zero if it is smaller than 10.
    private static String twoDigits(final int i) {
        if(i < 10) {
            return "0" + i;
        } else {
            return "" + i;
        }
    }

    /**
     * Throws ClassCastException for an object that is not a TimeOfDay.
     */
    @Override
    public int compareTo(final Object o) {
        return compareTime((TimeOfDay)o);
    }

}
