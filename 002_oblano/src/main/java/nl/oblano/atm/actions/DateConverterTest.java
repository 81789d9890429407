/*
 * Runs a hard-coded table of Gregorian dates through DateConverter.toFrench and back through
 * toGregorian, printing each step to standard output. Each line of output is marked "-> ERROR"
 * when the converted date differs from the expected text or when the round trip does not give back
 * the input. A second pass then probes one day on either side of the first day of each republican
 * year from 1 to 14, checking only the round trip. Nothing is returned or shown in the UI, and an
 * AppException from a single case is printed and the run goes on.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.calendar.DateConverter;
import nl.oblano.atm.calendar.GregorianDate;
import nl.oblano.atm.calendar.RepublicanDate;
import nl.oblano.messages.PlainText;
import nl.oblano.util.AppException;

/**
 * Menu action whose only effect is console output; it keeps no state between runs, so it can be
 * triggered any number of times.
 */
public final class DateConverterTest extends AppAction {

    public DateConverterTest() {

        setName(new PlainText("Test date converter"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        // Each case pairs an input with the republican date it should convert to. The last two
        // carry a note instead of a date: they sit one day before the first and one day after the
        // last dated case. They are expected to fail in the converter, which prints the exception
        // message; if conversion succeeds, the result cannot equal the note and is flagged.
        final ConversionCase[] cases = new ConversionCase[]{
            new ConversionCase(new GregorianDate(1792, GregorianDate.GregorianMonth.SEPTEMBER, 22),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.VENDEMIAIRE, 1)),
            new ConversionCase(new GregorianDate(1792, GregorianDate.GregorianMonth.SEPTEMBER, 25),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.VENDEMIAIRE, 4)),
            new ConversionCase(new GregorianDate(1792, GregorianDate.GregorianMonth.OCTOBER, 25),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.BRUMAIRE, 4)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 12),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.FRUCTIDOR, 26)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 15),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.FRUCTIDOR, 29)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 16),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.FRUCTIDOR, 30)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 17),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 1)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 18),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 2)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 19),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 3)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 20),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 4)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 21),
                new RepublicanDate(1, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 5)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 22),
                new RepublicanDate(2, RepublicanDate.RepublicanMonth.VENDEMIAIRE, 1)),
            new ConversionCase(new GregorianDate(1793, GregorianDate.GregorianMonth.SEPTEMBER, 23),
                new RepublicanDate(2, RepublicanDate.RepublicanMonth.VENDEMIAIRE, 2)),
            new ConversionCase(new GregorianDate(1794, GregorianDate.GregorianMonth.NOVEMBER, 12),
                new RepublicanDate(3, RepublicanDate.RepublicanMonth.BRUMAIRE, 22)),
            new ConversionCase(new GregorianDate(1795, GregorianDate.GregorianMonth.SEPTEMBER, 21),
                new RepublicanDate(3, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 5)),
            new ConversionCase(new GregorianDate(1795, GregorianDate.GregorianMonth.SEPTEMBER, 22),
                new RepublicanDate(3, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 6)),
            new ConversionCase(new GregorianDate(1796, GregorianDate.GregorianMonth.OCTOBER, 6),
                new RepublicanDate(5, RepublicanDate.RepublicanMonth.VENDEMIAIRE, 15)),
            new ConversionCase(new GregorianDate(1797, GregorianDate.GregorianMonth.JANUARY, 31),
                new RepublicanDate(5, RepublicanDate.RepublicanMonth.PLUVIOSE, 12)),
            new ConversionCase(new GregorianDate(1797, GregorianDate.GregorianMonth.FEBRUARY, 1),
                new RepublicanDate(5, RepublicanDate.RepublicanMonth.PLUVIOSE, 13)),
            new ConversionCase(new GregorianDate(1797, GregorianDate.GregorianMonth.FEBRUARY, 12),
                new RepublicanDate(5, RepublicanDate.RepublicanMonth.PLUVIOSE, 24)),
            new ConversionCase(new GregorianDate(1797, GregorianDate.GregorianMonth.APRIL, 12),
                new RepublicanDate(5, RepublicanDate.RepublicanMonth.GERMINAL, 23)),
            new ConversionCase(new GregorianDate(1797, GregorianDate.GregorianMonth.JULY, 12),
                new RepublicanDate(5, RepublicanDate.RepublicanMonth.MESSIDOR, 24)),
            new ConversionCase(new GregorianDate(1797, GregorianDate.GregorianMonth.JULY, 18),
                new RepublicanDate(5, RepublicanDate.RepublicanMonth.MESSIDOR, 30)),
            new ConversionCase(new GregorianDate(1797, GregorianDate.GregorianMonth.JULY, 19),
                new RepublicanDate(5, RepublicanDate.RepublicanMonth.THERMIDOR, 1)),
            new ConversionCase(new GregorianDate(1799, GregorianDate.GregorianMonth.SEPTEMBER, 22),
                new RepublicanDate(7, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 6)),
            new ConversionCase(new GregorianDate(1803, GregorianDate.GregorianMonth.SEPTEMBER, 22),
                new RepublicanDate(11, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 5)),
            new ConversionCase(new GregorianDate(1803, GregorianDate.GregorianMonth.SEPTEMBER, 23),
                new RepublicanDate(11, RepublicanDate.RepublicanMonth.SANSCULOTTIDE, 6)),
            new ConversionCase(new GregorianDate(1805, GregorianDate.GregorianMonth.DECEMBER, 31),
                new RepublicanDate(14, RepublicanDate.RepublicanMonth.NIVOSE, 10)),

            new ConversionCase(new GregorianDate(1792, GregorianDate.GregorianMonth.SEPTEMBER, 21), "-> just outside range"),
            new ConversionCase(new GregorianDate(1806, GregorianDate.GregorianMonth.JANUARY, 1), "-> just outside range")
        };

        // Cases run in table order, and each one catches its own AppException, so a failing date
        // does not stop the cases after it.
        for (final ConversionCase c : cases) {
            c.check();
        }

        // Check end of republican years
        GregorianDate g;
        // For each year i from 1 to 14, the first of VENDEMIAIRE is converted to Gregorian, and
        // that date plus the days just before and after it are round-tripped. This covers the turn
        // of each republican year, including the SANSCULOTTIDE days that precede it.
        for (int i = 1; i < 15; i++) {
            System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            try {
                g = DateConverter.toGregorian(new RepublicanDate(i, RepublicanDate.RepublicanMonth.VENDEMIAIRE, 1));
                // The neighbours are built from the year and the day-of-year moved by one. For
                // example, if g were day 265, d1 is day 264 and d2 is day 266 of the same
                // Gregorian year.
                final GregorianDate d1 = new GregorianDate(g.getYear(), g.getDayOfYear() - 1);
                final GregorianDate d2 = new GregorianDate(g.getYear(), g.getDayOfYear() + 1);
                // These cases have no expected text, so check flags only a failed round trip, not
                // the converted value.
                new ConversionCase(g).check();
                new ConversionCase(d1).check();
                new ConversionCase(d2).check();
            } catch (AppException ex) {
                // A failure anywhere in this year's block skips its remaining checks, but the loop
                // continues with the next year.
                System.out.println(ex.getMessage());
            }
        }
    }


    /**
     * One conversion to verify: a Gregorian input plus the text its republican form should print
     * as, or null when only the round trip matters.
     */
    private static class ConversionCase {

        private final GregorianDate input;
        private final String expected;

        ConversionCase(final GregorianDate g, final String expected) {
            input = g;
            this.expected = expected;
        }

        /**
         * The expected date is stored as its toString text, so check compares printed forms rather
         * than objects.
         */
        ConversionCase(final GregorianDate g, final RepublicanDate r) {
            input = g;
            this.expected = r.toString();
        }

        /**
         * A null expected value tells check to print no "Expected" line and to suppress the result
         * flag.
         */
        ConversionCase(final GregorianDate g) {
            input = g;
            this.expected = null;
        }

        void check() {
            try {
                System.out.println("---------------------------------------------");
                System.out.println("Input    " + input);
                if (expected != null) {
                    System.out.println("Expected " + expected);
                }
                // Converts to republican and straight back. The second conversion uses the first
                // one's output, so an error in either direction shows up in the "Check" line.
                final RepublicanDate rd = DateConverter.toFrench(input);
                final GregorianDate gd = DateConverter.toGregorian(rd);
                String resultCheck = "";
                // With expected null, equals returns false and the flag is set here; the test
                // below clears it again, so only the round-trip flag remains for such cases.
                if (!rd.toString().equals(expected)) {
                    resultCheck = "     -> ERROR";
                }
                String checkCheck = "";
                // The comparison uses the printed text of both dates, so two dates that print the
                // same count as a match.
                if (!gd.toString().equals(input.toString())) {
                    checkCheck = "     -> ERROR";
                }
                if (expected == null) {
                    resultCheck = "";
                }
                System.out.println("Result   " + rd + resultCheck);
                System.out.println("Check    " + gd + checkCheck);
            } catch (AppException ex) {
                System.out.println(ex.getMessage());
            }
        }

    }

}
