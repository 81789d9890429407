package nl.oblano.atm.calendar;

import nl.oblano.messages.MessageKey;
import nl.oblano.util.InvalidInputException;

/**
 * Class for converting between the Gregorian and the French Revolutionary calendar.
 */
public final class DateConverter {

    private static final GregorianDate republicStart =
            new GregorianDate(1792, GregorianDate.GregorianMonth.SEPTEMBER, 22);

    /**
     * Upper bound for toFrench, so Gregorian dates after it are rejected even though year XIV
     * began in September 1805.
     */
    private static final GregorianDate republicEnd =
            new GregorianDate(1805, GregorianDate.GregorianMonth.DECEMBER, 31);


    /**
     * Entries are in ascending order with year n at index n - 1: toFrench relies on the order for
     * its scan, toGregorian on the index.
     */
    private static final YearStart[] yearStarts = new YearStart[]{

            new YearStart(1, new GregorianDate(1792, GregorianDate.GregorianMonth.SEPTEMBER, 22)),
            new YearStart(2, new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 22)),
            new YearStart(3, new GregorianDate(1794, GregorianDate.GregorianMonth.SEPTEMBER, 22)),
            new YearStart(4, new GregorianDate(1795, GregorianDate.GregorianMonth.SEPTEMBER, 23)),
            new YearStart(5, new GregorianDate(1796, GregorianDate.GregorianMonth.SEPTEMBER, 22)),
            new YearStart(6, new GregorianDate(1797, GregorianDate.GregorianMonth.SEPTEMBER, 22)),
            new YearStart(7, new GregorianDate(1798, GregorianDate.GregorianMonth.SEPTEMBER, 22)),
            new YearStart(8, new GregorianDate(1799, GregorianDate.GregorianMonth.SEPTEMBER, 23)),
            new YearStart(9, new GregorianDate(1800, GregorianDate.GregorianMonth.SEPTEMBER, 23)),
            new YearStart(10, new GregorianDate(1801, GregorianDate.GregorianMonth.SEPTEMBER, 23)),
            new YearStart(11, new GregorianDate(1802, GregorianDate.GregorianMonth.SEPTEMBER, 23)),
            new YearStart(12, new GregorianDate(1803, GregorianDate.GregorianMonth.SEPTEMBER, 24)),
            new YearStart(13, new GregorianDate(1804, GregorianDate.GregorianMonth.SEPTEMBER, 23)),
            new YearStart(14, new GregorianDate(1805, GregorianDate.GregorianMonth.SEPTEMBER, 23)),
    };


    public static RepublicanDate toFrench(final GregorianDate gd) throws InvalidInputException {

        // Check if the date is within the period of the calendar
        if (gd.isBefore(republicStart) || gd.isAfter(republicEnd)) {
            throw new InvalidInputException(new MessageKey("Msg|DateOutsideSupportedRange",
                                                           gd));
        }

        // Find the year start for the date
        YearStart yearStart = null;
        // Keeps the last entry whose start is not after the date; the range check guarantees the
        // first entry qualifies, so yearStart is never null below.
        for (YearStart ys: yearStarts) {
            if (gd.isBefore(ys.getStart())) {
                break;
            }
            yearStart = ys;
        }

        // Zero-based count of days since the start of the republican year.
        int daysSinceYearStart;
        int dayOfYear = gd.getDayOfYear();
        int yearStartDayOfYear = yearStart.getStart().getDayOfYear();
        // In the same Gregorian year as the start, the product below is zero, so the date is 1
        // Vendémiaire.
        if (dayOfYear == yearStartDayOfYear) {
            // Same Gregorian day of year as the year start, the year diff gives the days diff
            daysSinceYearStart = (gd.getYear() - yearStart.getStart().getYear()) * 365;
        } else if (dayOfYear > yearStartDayOfYear) {
            // The date is in the same Gregorian year as the year start
            daysSinceYearStart = dayOfYear - yearStartDayOfYear;
        } else {
            // The date is in the next Gregorian year, but within the same republican year
            GregorianDate lastDayOfSameYear = new GregorianDate(yearStart.getStart().getYear(),
                                                                GregorianDate.GregorianMonth.DECEMBER,
                                                                31);
            // Days left in the start's Gregorian year, plus the date's day number: for year I,
            // starting 22 September 1792 (day 266 of a 366-day year), 1 January 1793 gives 366 -
            // 266 + 1 = 101.
            daysSinceYearStart = lastDayOfSameYear.getDayOfYear() - yearStart.getStart().getDayOfYear();
            daysSinceYearStart += gd.getDayOfYear();
        }

        // Each regular month has 30 days, and counts of 360 and above map to month 12, the
        // complementary days; continuing the example, 101 gives month 3 (Nivôse) and day 101 % 30
        // + 1 = 12, so 12 Nivôse I.
        int month = daysSinceYearStart / 30;
        int day = (daysSinceYearStart % 30) + 1;

        return new RepublicanDate(yearStart.getYear(), RepublicanDate.monthFromNumber(month), day);
    }


    public static GregorianDate toGregorian(final RepublicanDate rd) throws InvalidInputException {

        // Only years 1 to the table length (XIV) have a known start.
        if (rd.getYear() < 1 || rd.getYear() > yearStarts.length) {
            throw new InvalidInputException(new MessageKey("Msg|DateOutsideSupportedRange",
                                                           rd));
        }

        YearStart ys = yearStarts[rd.getYear() - 1];
        // Builds a new GregorianDate with its own Calendar; addDays then replaces that object's
        // Date with a fresh one, so the table entry's start stays unchanged.
        GregorianDate gd = new GregorianDate(ys.getStart().getDate());
        // Day of year is one-based, so 1 Vendémiaire adds zero days to the start.
        gd.addDays(rd.getDayOfYear() - 1);
        return gd;
    }


    /**
     * Pairs a republican year number with the Gregorian date of its 1 Vendémiaire.
     */
    private static class YearStart {

        private final int year;
        private final GregorianDate start;

        YearStart(final int year, final GregorianDate start) {
            this.year = year;
            this.start = start;
        }


        private int getYear() {
            return year;
        }


        private GregorianDate getStart() {
            return start;
        }
    }
}
