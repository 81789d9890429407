/*
 * Unit tests of the static DateParser methods, the DateFormat constants and Age, with no window
 * involved. The expected values show the date model: HistoricalDate takes year, a zero-based month
 * and a day, and -1 marks an unknown month or day. For example, "12-3-1901" becomes
 * HistoricalDate(1901, 2, 12).
 */
package nl.oblano.atm.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.DateStyle;

import org.junit.jupiter.api.Test;

/**
 * The date rules the facts rest on: parsing with qualifiers in the three date styles, the plain
 * notation of the family tree file, the date formats and ages.
 */
class DateParserTest {

    /**
     * Year-month-day is the style of the plain file notation, so plainNotationReadsBack can parse
     * with this helper and format back to the same text.
     */
    private static QualifiedDate ymd(final String text) {
        return DateParser.parseDate(text, DateStyle.YEAR_MONTH_DAY);
    }

    @Test
    void parsesQualifiersAndStyles() {
        final QualifiedDate about = DateParser.parseDate("ca. 12-3-1901", DateStyle.DAY_MONTH_YEAR);
        // In day-month-year style, "ca." gives ABOUT, 12 is the day, and month 3 is stored
        // zero-based as 2.
        assertEquals(new QualifiedDate(new HistoricalDate(1901, 2, 12), QualifiedDate.Qualifier.ABOUT), about);
        // The same day written month first, as 3/12/1901, gives an equal date.
        assertEquals(new HistoricalDate(1901, 2, 12), DateParser.parseDateValue("3/12/1901", DateStyle.MONTH_DAY_YEAR));
        // Both the sign "<" and the word "after" are accepted as qualifiers.
        assertEquals(QualifiedDate.Qualifier.BEFORE, ymd("< 1960").getQualifier());
        assertEquals(QualifiedDate.Qualifier.AFTER, ymd("after 1960").getQualifier());
        // Before and after together cancel out; about wins over both.
        assertEquals(QualifiedDate.Qualifier.EXACT, ymd("voor na 1900").getQualifier());
        assertEquals(QualifiedDate.Qualifier.ABOUT, ymd("ca. voor 1900").getQualifier());
        // The "v.chr." suffix marks the year as before Christ.
        assertTrue(ymd("44 v.chr.").getDate().isBc());
    }

    @Test
    void keepsWhatIsKnownOfIncompleteDates() {
        // No year: no date. An impossible day or month is dropped, the rest is kept.
        assertNull(ymd("March"));
        // A blank string also gives no date.
        assertNull(ymd(" "));
        // February has no 30th, so only the day is dropped: month index 1 (February) stays and the
        // day becomes -1.
        assertEquals(new HistoricalDate(1900, 1, -1), ymd("1900-02-30").getDate());
        // Month 13 is impossible, so the month is dropped and the day with it, leaving only the
        // year.
        assertEquals(new HistoricalDate(1900, -1, -1), ymd("1900-13-01").getDate());
        // A bare "0" reads as year 1 with month and day unknown.
        assertEquals(new HistoricalDate(1, -1, -1), ymd("0").getDate());
    }

    @Test
    void leadingSpacesKeepTheDate() {
        // A leading space does not stop the full date from being read.
        assertEquals(new HistoricalDate(1901, 2, 12), ymd(" 1901-03-12").getDate());
        // "3/1901" in month-first style gives March as index 2 and an unknown day.
        assertEquals(new HistoricalDate(1901, 2, -1), DateParser.parseDateValue(" 3/1901", DateStyle.MONTH_DAY_YEAR));
    }

    @Test
    void plainNotationReadsBack() {
        // Each text must survive a parse and a format unchanged: "±" for about, "<" and ">" for
        // before and after, a partial date keeps its precision, and a BC suffix stays.
        for (final String text : new String[] {"1901-03-12", "\u00B1 1925", "< 1960-06", "> 1800", "44-01-02 BC"}) {
            assertEquals(text, DateParser.formatPlainDate(ymd(text)));
        }
    }

    @Test
    void formatsFollowTheirDateStyle() {
        final HistoricalDate date = new HistoricalDate(1901, 2, 5);
        // Short formats pad day and month to two digits: day 5 and month index 2 give
        // "05-03-1901". No locale is needed.
        assertEquals("05-03-1901", DateFormat.SHORT_DMY.format(date, null));
        assertEquals("03-05-1901", DateFormat.SHORT_MDY.format(date, null));
        // An unknown day is left out rather than printed.
        assertEquals("1901-03", DateFormat.SHORT_YMD.format(new HistoricalDate(1901, 2, -1), null));
        // Long formats spell out the month name, so they take a locale.
        assertEquals("5 March 1901", DateFormat.LONG_DMY.format(date, Locale.ENGLISH));
        assertEquals("March 5, 1901", DateFormat.LONG_MDY.format(date, Locale.ENGLISH));
        // A date with year 0 and nothing else known formats to no text.
        assertEquals("", DateFormat.LONG_YMD.format(new HistoricalDate(0, -1, -1), Locale.ENGLISH));
    }

    @Test
    void agesCountYearsMonthsAndDaysWithTheirPrecision() {
        // From 1938-03-12, 76 years reach 2014-03-12, 10 more months reach 2015-01-12, and 21 days
        // reach 2015-02-02.
        final Age age = new Age(ymd("1938-03-12"), ymd("2015-02-02"));
        assertEquals(76, age.getYears());
        assertEquals(10, age.getMonths());
        assertEquals(21, age.getDays());
        assertEquals(Age.Precision.EXACT, age.getPrecision());
        // Born before a date: at least; died before a date: at most; both: nothing is known.
        assertEquals(Age.Precision.MINIMUM, new Age(ymd("< 1900-01-01"), ymd("1950-01-01")).getPrecision());
        assertEquals(Age.Precision.MAXIMUM, new Age(ymd("1900-01-01"), ymd("< 1950-01-01")).getPrecision());
        assertEquals(Age.Precision.FUZZY, new Age(ymd("< 1900-01-01"), ymd("< 1950-01-01")).getPrecision());
        // Year-only dates give an age of only ABOUT precision.
        assertEquals(Age.Precision.ABOUT, new Age(ymd("1445"), ymd("1470")).getPrecision());
        // The end lies before the start, so the age is negative. Its years are counted as a size:
        // 1930-03-17 to 1938-03-12 is 7 full years.
        final Age backwards = new Age(ymd("1938-03-12"), ymd("1930-03-17"));
        assertTrue(backwards.isNegative());
        assertEquals(7, backwards.getYears());
        assertTrue(backwards.compareAges(age) < 0);
        // 1800 is no leap year.
        assertEquals(365, new Age(ymd("1800-02-01"), ymd("1801-02-01")).getTotalDays());
    }

}
