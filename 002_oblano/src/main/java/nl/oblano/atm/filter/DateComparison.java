package nl.oblano.atm.filter;

import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.QualifiedDate;

/**
 * Provides methods to compare dates with each other.
 */

public final class DateComparison {


    /**
     * Prescribes on which side a date should lay
     */

    public enum DateSide {
        BEFORE, AFTER
    }


    /**
     * Returns if an event date is on the exclusive side of an other event date.
     *
     * @param event1         The first event
     * @param side           The side
     * @param eventToCompare The second event to compare the first one with
     * @return True if the date of the first event is on the exclusive side of
     * the second one
     */

    public static boolean isOnSide(final LifeEvent event1, final DateSide side, final LifeEvent eventToCompare) {

        // A missing event on either side is neither before nor after, so both sides give false.
        if(event1 == null || eventToCompare == null) {
            return false;
        } else {
            return isOnSide(event1.getDate(), side, eventToCompare.getDate());
        }
        
    }


    /**
     * Returns if an event date is on the exclusive side of an other date.
     *
     * @param event1 The event
     * @param side   The side
     * @param date2  The date to compare the event date with
     * @return True if the event date is on the exclusive side of the other date
     */

    public static boolean isOnSide(final LifeEvent event1, final DateSide side, final QualifiedDate date2) {

        if(event1 == null) {
            return false;
        } else {
            return isOnSide(event1.getDate(), side, date2);
        }

    }


    /**
     * Returns if an date is on the exclusive side of an other date.
     *
     * @param date1  The first date
     * @param side   The side
     * @param date2  The second date to compare the first date with
     * @return True if the first date is on the exclusive side of the second one
     */

    public static boolean isOnSide(final QualifiedDate date1, final DateSide side, final QualifiedDate date2) {

        if(date1 == null || date2 == null) {
            return false;
        } else {
            int result = compare(date1, date2);
            // The test is strict, so a result of 0 (equal, or undecidable because of 'about') is
            // false for both BEFORE and AFTER.
            if(side == DateSide.BEFORE && result < 0) {
                return true;
            } else if(side == DateSide.AFTER && result > 0) {
                return true;
            }
            return false;
        }

    }


    /**
     * Compares two dates.
     *
     * @param date1 The first date
     * @param date2 The second date
     * @return a positive value when 'date1' > 'date2'<br/>
     * 0 when 'date1' = 'date2'<br/>
     * a negative value when 'date1' < 'date2'
     */

    public static int compare(final QualifiedDate date1, final QualifiedDate date2) {

        // Date values decide first; qualifiers only break a tie between equal values. For example,
        // BEFORE 1900 against EXACT 1901 gives a negative value from the years alone.
        int r = compareValues(date1.getDate(), date2.getDate());

        // On a tie, date1 BEFORE or date2 AFTER wins before the AFTER/BEFORE test, so BEFORE
        // against AFTER gives -1.
        if(r != 0) {
            return r;
        } else if(date1.getQualifier() == date2.getQualifier()) {
            // dates are equal
            return 0;
        } else if(date1.getQualifier() == QualifiedDate.Qualifier.BEFORE || date2.getQualifier() == QualifiedDate.Qualifier.AFTER) {
            // date 1 is exclusive before date 2
            return -1;
        } else if(date1.getQualifier() == QualifiedDate.Qualifier.AFTER | date2.getQualifier() == QualifiedDate.Qualifier.BEFORE) {
            // date 1 is exclusive after date 2
            return 1;
        } else {
            // at least one of the dates has the qualifier 'about' and we now that the dates are not equal,
            // therefor we cannot exclusive say that one is before or after the other date
            return 0;
        }

    }


    /**
     * Returns a difference, not just -1/0/1: years 1850 and 1900 give -50. BC years are negated,
     * so 44 BC (-44) sorts before 1 (1). An unknown month or day (-1) on either side stops the
     * comparison there, so 1900 and 1900-05-03 compare as 0.
     */
    private static int compareValues(final HistoricalDate hd1, final HistoricalDate hd2) {

        int v1 = hd1.getYear();
        if(hd1.isBc()) {
            v1 *= -1;
        }
        int v2 = hd2.getYear();
        if(hd2.isBc()) {
            v2 *= -1;
        }
        int r = v1 - v2;
        if(r != 0) {
            return r;
        } else if(hd1.getMonth() == -1 || hd2.getMonth() == -1) {
            return 0;
        } else {
            r = hd1.getMonth() - hd2.getMonth();
            if(r != 0) {
                return r;
            } else if(hd1.getDay() == -1 || hd2.getDay() == -1) {
                return 0;
            } else {
                return hd1.getDay() - hd2.getDay();
            }
        }

    }
    
}
