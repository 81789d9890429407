package nl.oblano.application.data;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * This enum provides the general formats for representing dates and times.
 */
public enum DateFormatType {

    /**
     * ISO format; the result of <tt>new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" )</tt>.
     */
    ISO,

    /**
     * Short date and medium time; example: '8/28/16 3:56 PM'.
     */
    SHORT_MEDIUM,

    /**
     * Medium date and medium time; example: 'Aug 28, 2016 3:56:20 PM'.
     */
    MEDIUM_MEDIUM,

    /**
     * Medium date and long time.
     */
    MEDIUM_LONG;


    /**
     * Returns the date format for the default locale.
     * @return the date format for the default locale
     */
    public DateFormat getDateFormat() {
        return getDateFormat(Locale.getDefault());
    }

    /**
     * Returns the date format for the specified locale.
     * @param locale the locale
     * @return the date format for the specified locale
     */
    public DateFormat getDateFormat(final Locale locale) {
        final DateFormat df = switch (this) {
            // ISO ignores the locale and always gives the same pattern.
            case ISO -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            case SHORT_MEDIUM -> DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
            case MEDIUM_MEDIUM -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
            case MEDIUM_LONG -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale);
        };
        return df;
    }

    /**
     * Returns a millisecond date format for the default locale.
     * @return the specified millisecond date format
     */
    public DateFormat getMillisFormat() {
        return getMillisFormat(Locale.getDefault());
    }

    /**
     * Returns a millisecond date format for the specified locale.
     * @param locale the locale
     * @return the specified millisecond date format
     */
    public DateFormat getMillisFormat(final Locale locale) {
        final DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The decimal separator is taken from the default locale, not from the locale argument.
        final String dtp = "ss" + dfs.getDecimalSeparator() + "SSS";
        // Only the first "ss" is replaced. For example, "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd
        // HH:mm:ss.SSS" when the separator is '.'. A pattern without "ss" is left unchanged.
        final String pattern = getPattern(locale).replaceFirst("ss", dtp);
        return new SimpleDateFormat(pattern);
    }

    /**
     * Returns the pattern of this data format.
     * @param locale the locale
     * @return the pattern of this data format
     */
    public String getPattern(final Locale locale) {
        // The cast relies on every format being a SimpleDateFormat; any other DateFormat would
        // throw ClassCastException.
        return ((SimpleDateFormat) getDateFormat(locale)).toPattern();
    }

}
