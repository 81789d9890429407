/*
 * Checks the Roman numeral conversions in both directions and the mapping between French
 * republican and Gregorian dates in both directions. The date tests build dates from year, month
 * and day, then compare either the converted date's toString text or its getters. They also cover
 * complementary days and dates outside the republican calendar.
 */
package nl.oblano.atm.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import nl.oblano.atm.calendar.GregorianDate.GregorianMonth;
import nl.oblano.atm.calendar.RepublicanDate.ComplementaryDay;
import nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth;
import nl.oblano.util.InvalidInputException;

import org.junit.jupiter.api.Test;

/**
 * The rules of the Roman numerals and French republican calendar tools.
 */
class CalendarRulesTest {

    /**
     * toRoman reports a value out of range as the text "?", while fromRoman throws
     * InvalidInputException on an unknown symbol, so each direction fails in a different way.
     */
    @Test
    void romanNumeralsBothWays() throws Exception {
        // 1999 needs three subtractive pairs: CM for 900, XC for 90 and IX for 9.
        assertEquals("MCMXCIX", RomanNumerals.toRoman(1999));
        assertEquals("XIV", RomanNumerals.toRoman(14));
        assertEquals(1999, RomanNumerals.fromRoman("MCMXCIX"));
        // Lower case is accepted, an empty text is 0
        assertEquals(14, RomanNumerals.fromRoman("xiv"));
        assertEquals(0, RomanNumerals.fromRoman(""));
        // Out of range and unknown symbols
        assertEquals("?", RomanNumerals.toRoman(0));
        assertEquals("?", RomanNumerals.toRoman(4000));
        assertThrows(InvalidInputException.class, () -> RomanNumerals.fromRoman("XIZ"));
    }

    @Test
    void republicanToGregorianAndBack() throws Exception {
        // 9 Thermidor II is expected to be 27 July 1794, and converting that result back with
        // toFrench must give the same republican date.
        final RepublicanDate thermidor = new RepublicanDate(2, RepublicanMonth.THERMIDOR, 9);
        final GregorianDate gd = DateConverter.toGregorian(thermidor);
        assertEquals("27-07-1794", gd.toString());
        assertEquals("9 Thermidor II", DateConverter.toFrench(gd).toString());

        assertEquals("22-09-1792",
                     DateConverter.toGregorian(new RepublicanDate(1, RepublicanMonth.VENDEMIAIRE, 1)).toString());
        final RepublicanDate brumaire = DateConverter.toFrench(new GregorianDate(1799, GregorianMonth.NOVEMBER, 9));
        assertEquals(8, brumaire.getYear());
        assertEquals(RepublicanMonth.BRUMAIRE, brumaire.getMonth());
        assertEquals(18, brumaire.getDay());
        // 1 January falls in the year that began the autumn before
        assertEquals("12 Nivôse I", DateConverter.toFrench(new GregorianDate(1793, GregorianMonth.JANUARY, 1)).toString());
    }

    @Test
    void complementaryDaysOfLeapYear() throws Exception {
        // Year III had six complementary days; the sixth is the day before 1 Vendémiaire IV
        final RepublicanDate revolution = DateConverter.toFrench(new GregorianDate(1795, GregorianMonth.SEPTEMBER, 22));
        // For a complementary day, getComplementaryDay is set, and toString prints its name and
        // the Roman year instead of a day and a month.
        assertEquals(ComplementaryDay.JOUR_DE_LA_REVOLUTION, revolution.getComplementaryDay());
        assertEquals("Jour de la révolution III", revolution.toString());
        // Year III had a sixth complementary day, so year IV starts a day later, on 23 September
        // rather than 22.
        assertEquals("23-09-1795",
                     DateConverter.toGregorian(new RepublicanDate(4, RepublicanMonth.VENDEMIAIRE, 1)).toString());
        assertEquals(ComplementaryDay.JOUR_DES_RECOMPENSES,
                     DateConverter.toFrench(new GregorianDate(1793, GregorianMonth.SEPTEMBER, 21)).getComplementaryDay());
    }

    /**
     * Valid dates run from 22 September 1792, and 1 January 1806 is already refused; republican
     * years 0 and 15 are refused as well.
     */
    @Test
    void datesOutsideTheRepublicanCalendarAreRefused() {
        assertThrows(InvalidInputException.class,
                     () -> DateConverter.toFrench(new GregorianDate(1792, GregorianMonth.SEPTEMBER, 21)));
        assertThrows(InvalidInputException.class,
                     () -> DateConverter.toFrench(new GregorianDate(1806, GregorianMonth.JANUARY, 1)));
        assertThrows(InvalidInputException.class,
                     () -> DateConverter.toGregorian(new RepublicanDate(15, RepublicanMonth.VENDEMIAIRE, 1)));
        assertThrows(InvalidInputException.class,
                     () -> DateConverter.toGregorian(new RepublicanDate(0, RepublicanMonth.VENDEMIAIRE, 1)));
    }

}
