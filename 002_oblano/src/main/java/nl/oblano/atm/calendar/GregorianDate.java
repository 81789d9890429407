/*
 * Wraps a java.util.Date together with a Calendar in the default time zone and keeps both on the
 * same instant. Field queries such as year, month and day of year read the Calendar, while
 * comparisons, equality and formatting use the Date. The field-based constructors reset the
 * Calendar to epoch zero before setting the given fields, and addDays moves the Calendar and then
 * refreshes the Date. Month names come from the application's configured locale.
 */
package nl.oblano.atm.calendar;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nl.oblano.application.data.AppSettings;

/**
 * Class for representing a Gregorian date.
 */
public final class GregorianDate {

    /**
     * Indices match the zero-based Calendar.MONTH values that the constructor and getMonth rely
     * on.
     */
    public enum GregorianMonth {

        JANUARY(0),
        FEBRUARY(1),
        MARCH(2),
        APRIL(3),
        MAY(4),
        JUNE(5),
        JULY(6),
        AUGUST(7),
        SEPTEMBER(8),
        OCTOBER(9),
        NOVEMBER(10),
        DECEMBER(11);


        private final int index;

        GregorianMonth(final int index) {
            this.index = index;

        }

        public int getIndex() {
            return index;
        }


        @Override
        public String toString() {
            // Looks up the full month name for the configured locale on every call, so it follows
            // later locale changes.
            return new DateFormatSymbols(AppSettings.getInstance().getLocale()).getMonths()[index];
        }
    }


    /**
     * Shared formatter used by toString, giving for example 22-09-1792.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");


    private Date date;
    private final Calendar calendar = Calendar.getInstance();

    public GregorianDate(final Date date) {
        this.date = date;
        calendar.setTime(date);
    }

    public GregorianDate(final int year, final GregorianMonth month, final int day) {
        // Resets the fields that Calendar.getInstance filled from the current moment, so the time
        // of day is that of epoch zero.
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month.getIndex());
        calendar.set(Calendar.DAY_OF_MONTH, day);
        date = calendar.getTime();
    }

    public GregorianDate(final int year, final int dayOfYear) {
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.YEAR, year);
        // DAY_OF_YEAR is one-based: 1 is January 1.
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        date = calendar.getTime();
    }


    public Date getDate() {
        return date;
    }


    public Calendar getCalendar() {
        return calendar;
    }


    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }


    public GregorianMonth getMonth() {
        // Finds the constant whose index equals the Calendar's MONTH field.
        for (GregorianMonth m: GregorianMonth.class.getEnumConstants()) {
            if (m.getIndex() == getMonthIndex()) {
                return m;
            }
        }
        return null;
    }


    public int getMonthIndex() {
        return calendar.get(Calendar.MONTH);
    }


    public int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }


    public void addDays(final int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // The Date must be refreshed because isBefore, isAfter, equals and toString read it rather
        // than the Calendar.
        date = calendar.getTime();
    }


    public boolean isBefore(final GregorianDate arg) {
        return date.before(arg.date);
    }

    public boolean isAfter(final GregorianDate arg) {
        return date.after(arg.date);
    }


    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GregorianDate)) {
            return false;
        }
        // Equality is by exact instant, so two objects on the same day with different times of day
        // are not equal.
        return ((GregorianDate)o).date.equals(date);
    }


    @Override
    public String toString() {
        return dateFormat.format(date);
    }


}
