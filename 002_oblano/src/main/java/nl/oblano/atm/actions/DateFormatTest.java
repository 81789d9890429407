/*
 * Builds a single text report of date-handling checks and shows it in one message dialog through
 * MessageAction.showMessage. Four static helpers each return one block of lines. The first parses
 * assorted typed date strings and formats them back with DateParser. The second sorts
 * QualifiedDate values, and the third sorts Period values by their natural ordering. The fourth
 * prints Age spans between pairs of parsed dates. The report records what the code produces and
 * asserts nothing, so any mismatch has to be read off the dialog by eye.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.messages.PlainText;

public final class DateFormatTest extends MessageAction {

    public DateFormatTest(final MainWindow mainWindow) {
        super(mainWindow);
        setName(new PlainText("Date tests"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The sections are concatenated in a fixed order, and each header is put right before its
        // helper's output, so the dialog reads top to bottom in that order.
        String result = "";

        result += "--- DateTool ---\n";
        result += parseTests();
        result += "\n--- DateInfo ---\n";
        result += dateInfoTests();
        result += "\n--- Period ---\n";
        result += periodTests();
        result += "\n--- TimeSpan ---\n";
        result += timeSpanTests();

        showMessage(new PlainText("Date tests"), result);
    }

    /**
     * Each input string is parsed, then formatted again with DateSigns.PLAIN_SIGN, giving one
     * "input  ->  output" line per string. The active DateStyle is printed first, so results can
     * be read against the style that was in force.
     */
    private static String parseTests() {
        String result = "";
        result += "Date style " + DateStyle.getActiveStyle() + "\n";

        // The inputs vary separators and spacing, month names and abbreviations, and qualifier
        // words and signs for about, before and after. They also include era suffixes written with
        // and without spaces, and a two-digit year with an era suffix.
        final String[] dates = new String[]{
                "12 3 2015",
                "12   3     2015",
                "12-3-2015",
                "12 -3-2015",
                "12   -3- 2015",
                "12.3.2015",
                "12. 3. 2015",
                "12/3/2015",
                "12. mrt. 2015",
                "12 mrt 2015",
                "um 12-3-2015",
                "ca. 12-3-2015",
                "ca   march 2015",
                "about   march 2015",
                "± March 2015",
                "± maart 2015",
                "± mrt 2015",
                "<2015",
                "< 2015",
                "voor 2015",
                "vor 2015",
                "before 2015",
                ">2015",
                "> 2015",
                "na 2015",
                "nach 2015",
                "after 2015",
                "ca 25bc",
                "ca 25 bc",
                "ca 25 v.chr.",
                "ca 25 v. chr.",
                "6-7-89 v. chr."};

        for (String date : dates) {
            // parseDate and formatDate are chained with no error handling here, so an input the
            // parser cannot handle shows up as whatever value they return for it.
            result += date + "  ->  " + DateParser.formatDate(DateParser.parseDate(date), DateSigns.PLAIN_SIGN) + "\n";
        }
        return result;
    }

    /**
     * Mixes dates whose month or day fields are passed as -1 with full dates, and the same two
     * days with each QualifiedDate.Qualifier. Sorting then shows where qualified and partially
     * given dates fall relative to one another.
     */
    private static String dateInfoTests() {
        String result = "";
        List<QualifiedDate> dates = new ArrayList<>();
        dates.add(new QualifiedDate(new HistoricalDate(1812, -1, -1)));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, -1)));
        dates.add(new QualifiedDate(new HistoricalDate(1813, -1, -1)));
        dates.add(new QualifiedDate(new HistoricalDate(1813, 5, -1)));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, 8)));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, 8), QualifiedDate.Qualifier.AFTER));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, 8), QualifiedDate.Qualifier.BEFORE));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, 8), QualifiedDate.Qualifier.ABOUT));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, 9)));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, 9), QualifiedDate.Qualifier.AFTER));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, 9), QualifiedDate.Qualifier.BEFORE));
        dates.add(new QualifiedDate(new HistoricalDate(1812, 5, 9), QualifiedDate.Qualifier.ABOUT));
        // List.sort(null) sorts by the elements' natural ordering, so QualifiedDate must be
        // Comparable. The entries were added out of order (both 1813 entries come before the 1812
        // full dates), so the printed order comes entirely from compareTo.
        dates.sort(null);

        for (final QualifiedDate date : dates) {
            result += date + "\n";
        }
        return result;
    }

    /**
     * The first list puts one start date under each qualifier and each Period.Type, including a
     * RANGE ending at a value with 0 month and day fields, to show how the Period ordering ranks
     * them.
     */
    private static String periodTests() {
        String result = "";
        List<Period> periods = new ArrayList<>();
        periods.add(new Period(new QualifiedDate(new HistoricalDate(1812, 5, 8))));
        periods.add(new Period(new QualifiedDate(new HistoricalDate(1812, 5, 8), QualifiedDate.Qualifier.AFTER)));
        periods.add(new Period(new QualifiedDate(new HistoricalDate(1812, 5, 8), QualifiedDate.Qualifier.BEFORE)));
        periods.add(new Period(new QualifiedDate(new HistoricalDate(1812, 5, 8), QualifiedDate.Qualifier.ABOUT)));
        periods.add(new Period(Period.Type.RANGE, new QualifiedDate(new HistoricalDate(1812, 5, 8)),
                                                  new QualifiedDate(new HistoricalDate(1815, 0, 0))));
        periods.add(new Period(Period.Type.START, new QualifiedDate(new HistoricalDate(1812, 5, 8))));
        periods.add(new Period(Period.Type.END, new QualifiedDate(new HistoricalDate(1812, 5, 8))));

        // Natural ordering again, so Period must be Comparable for this call to succeed.
        periods.sort(null);

        for (final Period period : periods) {
            result += period + "\n";
        }

        result += "---------------------------\n";

        // The list is reused for the second block; clearing it keeps the first block's periods out
        // of the second sort.
        periods.clear();

        // These plain dates are added out of chronological order. The two 2008 entries differ only
        // by swapping the last two constructor arguments, so their sorted order shows which field
        // the comparison checks first.
        periods.add(new Period(new QualifiedDate(new HistoricalDate(2008, 2, 1))));
        periods.add(new Period(new QualifiedDate(new HistoricalDate(2008, 1, 2))));
        periods.add(new Period(new QualifiedDate(new HistoricalDate(2004, 5, 8))));
        periods.add(new Period(new QualifiedDate(new HistoricalDate(2006, 3, 3))));
        periods.add(new Period(new QualifiedDate(new HistoricalDate(2004, 5, 7))));

        periods.sort(null);

        for (final Period period : periods) {
            result += period + "\n";
        }
        return result;
    }

    /**
     * Each line prints a start, an end and the Age built from them, with Age's toString as the
     * result. date1 is held fixed across a group while date2 changes, and a new group starts each
     * time date1 is reassigned.
     */
    public static String timeSpanTests() {
        String result = "";
        HistoricalDate date1;
        HistoricalDate date2;

        // Start of the first group. The end dates below run from days after the start, through
        // whole years, to decades later.
        date1 = DateParser.parseDateValue("12-03-1938");

        // normal tests

        date2 = DateParser.parseDateValue("17-03-1938");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("17-03-1939");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("17-03-1940");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("17-03-1941");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("17-03-1942");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("17-03-1962");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("17-03-2015");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("17-06-2015");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        // These ends fall in later years but earlier in the month or year than the start day,
        // which tests how Age treats a last year that is not complete.
        date2 = DateParser.parseDateValue("09-03-2015");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("02-02-2015");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        // The end lies before the start, so this line shows how Age handles a reversed pair.
        date2 = DateParser.parseDateValue("17-03-1930");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        // years test 1
        date1 = DateParser.parseDateValue("12-02-2004");

        // Spans of one month and one year from the same start; the one-month span crosses the end
        // of February 2004.
        date2 = DateParser.parseDateValue("12-03-2004");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("12-02-2005");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        // long span test
        date1 = DateParser.parseDateValue("10-03-1787");
        // A span of about four decades, starting and ending in March.
        date2 = DateParser.parseDateValue("04-03-1828");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        // Unknown start and/or end date tests

        date1 = DateParser.parseDateValue("1445");
        // Year-only values are parsed here, and the next pair gives the same years as full dates,
        // so the two Age results can be compared side by side.
        date2 = DateParser.parseDateValue("1470");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date1 = DateParser.parseDateValue("01-01-1445");
        date2 = DateParser.parseDateValue("01-01-1470");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date1 = DateParser.parseDateValue("1197");
        date2 = DateParser.parseDateValue("1210");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date1 = DateParser.parseDateValue("01-01-1197");
        date2 = DateParser.parseDateValue("01-01-1210");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        // More years tests

        date1 = DateParser.parseDateValue("2003");
        // Year-only start with ends one year apart, from 2013 to 2017, to show how each added year
        // changes the result.
        date2 = DateParser.parseDateValue("2013");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("2014");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("2015");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("2016");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("2017");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        // More years tests

        date1 = DateParser.parseDateValue("01-01-2003");

        // The same series with full dates on both sides, for comparison with the year-only lines
        // above.
        date2 = DateParser.parseDateValue("01-01-2013");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("01-01-2014");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("01-01-2015");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("01-01-2016");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        date2 = DateParser.parseDateValue("01-01-2017");
        result += "Start " + date1 + " end " + date2 + "  ->  " + new Age(date1, date2) + "\n";

        return result;
    }

}
