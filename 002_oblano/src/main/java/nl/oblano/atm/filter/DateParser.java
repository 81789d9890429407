package nl.oblano.atm.filter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.DateFormatKind;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.Messages;

/**
 * Parses and formats dates.
 */

public final class DateParser {


    private enum DateMarker {
        ABOUT, BEFORE, AFTER, BC
    }


    private static final Map<Integer, Map<String, Integer>> monthNames;
    private static final Map<DateMarker, List<String>> markerWords;


    static {

        // For each locale in order, long month names go under an even key and short names under
        // the next odd key. findMonthIndex walks keys 0..size-1, so the keys must stay
        // consecutive, and earlier locales and long names win on duplicates. The values are
        // zero-based Calendar.MONTH numbers.
        monthNames = new HashMap<>();
        int i = 0;
        Calendar calendar = new GregorianCalendar();
        for(Locale locale : AtmConstants.locales) {
            Map<String, Integer> names = calendar.getDisplayNames(Calendar.MONTH, Calendar.LONG, locale);
            monthNames.put(i++, names);
            names = calendar.getDisplayNames(Calendar.MONTH, Calendar.SHORT, locale);
            // Iterates over a copy of the keys because the map is changed in the loop. The
            // trailing period is dropped because parseDateValue splits on periods, so a month
            // token never carries one.
            for(String key : new HashSet<>(names.keySet())) {
                if(key.endsWith(".")) {
                    int v = names.get(key);
                    names.remove(key);
                    names.put(key.substring(0, key.length() - 1), v);
                }
            }
            monthNames.put(i++, names);
        }

        // Markers are compared with startsWith against lower-cased text in list order, and the
        // first match wins. They must therefore be lower case, and "ca." must precede "ca" so that
        // its dot is consumed.
        List<String> markers = new ArrayList<>();
        markers.add("±");
        markers.add("abt");
        markers.add("about");
        markers.add("ca.");
        markers.add("ca");
        markers.add("circa");
        markers.add("um");
        markerWords = new HashMap<>();
        markerWords.put(DateMarker.ABOUT, markers);

        markers = new ArrayList<>();
        markers.add("<");
        markers.add("before");
        markers.add("voor");
        markers.add("vor");
        markerWords.put(DateMarker.BEFORE, markers);

        // longer markers must precede their prefixes
        markers = new ArrayList<>();
        markers.add(">");
        markers.add("after");
        markers.add("nach");
        markers.add("na");
        markerWords.put(DateMarker.AFTER, markers);

        markers = new ArrayList<>();
        // Lower-cased because BC markers are matched against lower-cased text with endsWith.
        markers.add("BC".toLowerCase());
        markers.add("vc");
        markers.add("v.chr.");
        markers.add("v. chr.");
        markerWords.put(DateMarker.BC, markers);

    }


    /**
     * Parses a date from the specified text.
     *
     * @param dateText The text
     * @return The date
     */

    public static QualifiedDate parseDate(final String dateText) {

        return parseDate(dateText, DateStyle.getActiveStyle());

    }


    /**
     * Parses a date from the specified text and date style.
     *
     * @param dateText  The text
     * @param dateStyle The date style
     * @return The date
     */

    public static QualifiedDate parseDate(final String dateText, final DateStyle dateStyle) {

        // Null or blank text gives null rather than a date.
        if(dateText == null || dateText.isEmpty() || dateText.trim().isEmpty()) {
            return null;
        }

        /*
         * Verify if the date is be qualified.
         */

        String text = dateText.toLowerCase();

        boolean before = false;
        boolean after = false;
        boolean about = false;

        boolean found = true;
        // Repeats until a pass strips nothing, so markers may appear in any order or combination.
        // For example, "ca. voor 1900" sets both about and before. Each pass strips at most one
        // marker of each kind.
        while(found) {

            found = false;

            for(String m : markerWords.get(DateMarker.ABOUT)) {
                if(text.startsWith(m)) {
                    about = true;
                    found = true;
                    text = text.substring(m.length()).trim();
                    break;
                }
            }

            for(String m : markerWords.get(DateMarker.BEFORE)) {
                if(text.startsWith(m)) {
                    before = true;
                    found = true;
                    text = text.substring(m.length()).trim();
                    break;
                }
            }

            for(String m : markerWords.get(DateMarker.AFTER)) {
                if(text.startsWith(m)) {
                    after = true;
                    found = true;
                    text = text.substring(m.length()).trim();
                    break;
                }
            }

        }

        if(before && after) {
            // event in between two dates cannot be qualified as before or after
            before = false;
            after = false;
        }

        /*
         * Determine the date qualifier.
         */

        QualifiedDate.Qualifier qualifier = QualifiedDate.Qualifier.EXACT;
        // 'About' takes precedence, so "ca. voor 1900" becomes ABOUT.
        if(about) {
            qualifier = QualifiedDate.Qualifier.ABOUT;
        } else if(before) {
            qualifier = QualifiedDate.Qualifier.BEFORE;
        } else if(after) {
            qualifier = QualifiedDate.Qualifier.AFTER;
        }

        /*
         * Create a date if the remaining data could be qualified as a date.
         */

        HistoricalDate hd = parseDateValue(text, dateStyle);

        if(hd == null) {
            return null;
        } else {
            return new QualifiedDate(hd, qualifier);
        }

    }


    /**
     * Parses a date from the specified text.
     * The date notation may not contain any qualifying characters.
     *
     * @param dateText The text
     * @return The date
     */

    public static HistoricalDate parseDateValue(final String dateText) {

        return parseDateValue(dateText, DateStyle.getActiveStyle());

    }


    /**
     * Parses a date from the specified text and date style.
     * The date notation may not contain any qualifying characters.
     *
     * @param dateText  The text
     * @param dateStyle The date style
     * @return The date
     */

    public static HistoricalDate parseDateValue(final String dateText, final DateStyle dateStyle) {

        if(dateText == null || dateText.isEmpty() || dateText.trim().isEmpty()) {
            return null;
        }

        /*
         * Verify if the date is a BC date.
         */

        boolean bc = false;
        String text = dateText.trim().toLowerCase();
        // Only one BC suffix is removed, and only at the end of the text.
        for(String m : markerWords.get(DateMarker.BC)) {
            if(text.endsWith(m)) {
                bc = true;
                text = text.substring(0, text.length() - m.length());
                text = text.trim();
                break;
            }
        }

        /*
         * Create date elements.
         */

        String[] dateElements = text.split(" *- *| */ *| *, *| *\\. *| +");
        int year = -1;
        int month = -1;
        int day = -1;
        String yearText;
        String monthText = null;
        String dayText = null;

        int i;
        // YEAR_MONTH_DAY reads from the front and ignores trailing extras. The other styles read
        // from the back with the year last and ignore leading extras. In the last branch, two
        // preceding elements are read as month then day, and a single one is the month.
        if(dateStyle == DateStyle.YEAR_MONTH_DAY) {
            i = 0;
            yearText = dateElements[i++];
            if(dateElements.length > i) {
                monthText = dateElements[i++];
            }
            if(dateElements.length > i) {
                dayText = dateElements[i];
            }
        } else if(dateStyle == DateStyle.DAY_MONTH_YEAR) {
            i = dateElements.length - 1;
            yearText = dateElements[i--];
            if(i > -1) {
                monthText = dateElements[i--];
            }
            if(i > -1) {
                dayText = dateElements[i];
            }
        } else {
            i = dateElements.length - 1;
            yearText = dateElements[i--];
            if(i > 0) {
                dayText = dateElements[i--];
                monthText = dateElements[i];
            } else if(i > -1) {
                monthText = dateElements[i];
            }
        }

        // parse year
        try {
            // There is no year zero: 0 becomes 1. Unparsable text keeps -1, which makes the whole
            // date null.
            year = Integer.parseInt(yearText);
            if(year == 0) {
                year = 1;
            }
        } catch(Exception e) {
            // do nothing
        }
        if(year < 0) {
            // not a valid year
            return null;
        }

        // parse month
        if(monthText != null) {
            try {
                // Numeric months are 1-based in the text and converted to 0-based. Otherwise a
                // month name is looked up. An out-of-range value leaves the month unknown but
                // keeps the year.
                month = Integer.parseInt(monthText) - 1;
            } catch(Exception e) {
                month = findMonthIndex(monthText);
            }
            if(month < 0 || month > 11) {
                month = -1;
            }
        }

        // parse day
        if(dayText != null && month != -1) {
            // The day is read only when the month is known. The lenient GregorianCalendar rolls
            // invalid days over, so day 30 of month index 1 in 1900 becomes 2 March. The mismatch
            // then resets the day to -1. The check always treats the year as AD, even for BC
            // dates. A non-numeric day stays -1.
            try {
                day = Integer.parseInt(dayText);
                Calendar calendar = new GregorianCalendar(year, month, day);
                if(day != calendar.get(Calendar.DAY_OF_MONTH)) {
                    day = -1;
                }
            } catch(Exception e) {
                // do nothing
            }
        }

        return new HistoricalDate(year, month, day, bc);

    }


    /**
     * Returns the date in the specified sign notation.
     *
     * @param date  The date
     * @param signs The date signs
     * @return The formatted date
     */

    public static String formatDate(final QualifiedDate date, final DateSigns signs) {

        if(signs == DateSigns.PLAIN_SIGN) {
            return getSignPrefix(date, signs) + date.getDate().format(DateFormatKind.PROGRAM);
        } else {
            return getSignPrefix(date, signs) + date.getDate().format(DateFormatKind.REPORT);
        }

    }


    /**
     * Returns the date in the specified sign and date format notation.
     *
     * @param date   The date
     * @param signs  The date signs
     * @param format The date format
     * @param locale The locale
     * @return The formatted date
     */

    public static String formatDate(final QualifiedDate date, final DateSigns signs, final DateFormat format, final Locale locale) {

        return getSignPrefix(date, signs) + format.format(date.getDate(), locale);

    }


    /**
     * Returns the year of the date with its qualifier and era.
     *
     * @param date  The date
     * @param signs The date signs
     * @return The formatted date
     */

    public static String formatDateWithEra(final QualifiedDate date, final DateSigns signs) {

        String era = "";
        if(date.getDate().isBc()) {
            era = " " + Messages.getText("Date|BC");
        }

        // An 'about' date that is complete is reduced to its year without the sign.
        if(date.isAbout() && date.getDate().isComplete()) {
            return date.getDate().getYear() + era;
        } else {
            return getSignPrefix(date, signs) + date.getDate().getYear() + era;
        }

    }


    /**
     * Returns the date in plain notation.
     *
     * @param date The date
     * @return The date
     */

    public static String formatPlainDate(final QualifiedDate date) {

        return getSignPrefix(date, DateSigns.PLAIN_SIGN) + formatIsoDate(date.getDate());

    }


    /**
     * Returns the date in ISO notation.
     *
     * @param date The date
     * @return The date
     */

    public static String formatIsoDate(final HistoricalDate date) {

        return date.format(DateFormat.SHORT_YMD, DateFormatKind.ISO);

    }


    /**
     * Returns the date text of a dated item,
     * a combination of the date and the details.
     *
     * @param datedItem The dated item
     * @return The date text
     */

    public static String formatDateText(final DatedItem datedItem) {

        return formatIsoDate(datedItem.getDate()) + " " + datedItem.getDetails();

    }


    /**
     * EXACT matches no case and falls through to the empty prefix. Every case returns in all
     * branches, so no case falls into the next.
     */
    private static String getSignPrefix(final QualifiedDate date, final DateSigns signs) {

        switch(date.getQualifier()) {
            case ABOUT:
                if(signs == DateSigns.PLAIN_SIGN) {
                    return "± ";
                } else if(signs == DateSigns.HTML_SIGN) {
                    return "&plusmn; ";
                } else {
                    return Texts.format("Date|About") + " ";
                }
            case BEFORE:
                if(signs == DateSigns.PLAIN_SIGN) {
                    return "< ";
                } else if(signs == DateSigns.HTML_SIGN) {
                    return "&lt; ";
                } else {
                    return Texts.format("Date|Before") + " ";
                }
            case AFTER:
                if(signs == DateSigns.PLAIN_SIGN) {
                    return "> ";
                } else if(signs == DateSigns.HTML_SIGN) {
                    return "&gt; ";
                } else {
                    return Texts.format("Date|After") + " ";
                }
        }

        return "";

    }


    /**
     * Matching ignores case. The first map in key order that contains the name decides, and -1
     * means no match.
     */
    private static int findMonthIndex(final String name) {

        for(int p = 0; p < monthNames.size(); p++) {
            Map<String, Integer> names = monthNames.get(p);
            for(String key : names.keySet()) {
                if(name.equalsIgnoreCase(key)) {
                    return names.get(key);
                }
            }
        }
        return -1;

    }


}
