package nl.oblano.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The class defines locales and converts locale strings into a Locale object.
 *
 */
public final class Locales {

    // *************************
    // Constants
    // *************************

    /** 
     * The Dutch locale. 
     */
    public static final Locale DUTCH = parse("nl");

    /** 
     * The US English locale. 
     */
    public static final Locale US = Locale.US;

    /** 
     * The French locale. 
     */
    public static final Locale FRENCH = Locale.FRENCH;

    /** 
     * The German locale. 
     */
    public static final Locale GERMAN = Locale.GERMAN;

    /** 
     * The Italian locale. 
     */
    public static final Locale ITALIAN = Locale.ITALIAN;

    /** 
     * The Norwegian locale. 
     */
    public static final Locale NORWEGIAN = parse("no");

    /** 
     * The Portuguese locale. 
     */
    public static final Locale PORTUGUESE = parse("pt");

    /** 
     * The Spanish locale. 
     */
    public static final Locale SPANISH = parse("es");

    /**
     * Only the locales added below are offered, though more constants are defined above.
     */
    private static final Locale[] SUPPORTED;

    static {
        // Static initialisers run in text order, so this block must stay below the constants it
        // uses; above them it would add nulls.
        final List<Locale> locales = new ArrayList<>();
        locales.add(DUTCH);
        locales.add(US);
        locales.add(GERMAN);
        // Sorted by each locale's name in its own language, upper-cased, so the order does not
        // depend on the default locale.
        locales.sort(new LocaleNameComparator());
        SUPPORTED = locales.toArray(new Locale[0]);
    }
    // *************************
    // Interface methods
    // *************************

    /**
     * Returns an array with all locales supported by this program.
     * @return Locale[]
     */
    public static Locale[] getSupported() {
        // Returns the shared array itself; a caller changing it changes what every caller sees.
        return SUPPORTED;
    }
    
    /**
     * Returns the supported locale with the language of the default locale, or US when there is none.
     * @return the supported locale
     */
    public static Locale getDefaultSupported() {
        final Locale defaultLocale = Locale.getDefault();
        for (final Locale l : SUPPORTED) {
            // Matches on language only, so a default of nl_BE picks DUTCH and en_GB picks US.
            if (defaultLocale.getLanguage().equals(l.getLanguage())) {
                return l;
            }
        }
        return US;
    }
    
    // *************************
    // Other methods
    // *************************

    /**
     * Parses a String to create a Locale from a standard formatted locale code.
     * Standard locale codes are formed from ISO language codes and
     * optional ISO subtags separated by underscore characters (_).
     * For example, "en_US" can be used to specify American English.
     * @param localeString The String to parse
     * @return The locale
     */
    public static Locale parse(final String localeString) {
        // "en_US" gives language "en" and country "US"; a third part becomes the variant, and four
        // or more parts return null.
        final String[] tags = localeString.split("_");
        if (tags.length == 1) {
            return Locale.of(tags[0]);
        } else if (tags.length == 2) {
            return Locale.of(tags[0], tags[1]);
        } else if (tags.length == 3) {
            return Locale.of(tags[0], tags[1], tags[2]);
        } else {
            return null;
        }
    }


    /**
     * The Comparator to sort the Locales on the display name of the language.
     *
     */
    public static class LocaleNameComparator implements Comparator {

        /**
         * Compares the display names of two locales.
         * @param l1 The first Locale
         * @param l2 The second Locale
         * @return An int <0, 0 or >0 depending on the outcome of the comparison.
         */
        public int compareDisplayNames(final Locale l1, final Locale l2) {
            // Upper-casing uses the default locale's case rules.
            return l1.getDisplayName(l1).toUpperCase().compareTo(l2.getDisplayName(l2).toUpperCase());
        }

        /**
         * Compares two Objects.
         * @param o1 The first Object (Locale)
         * @param o2 The second Object (Locale)
         * @return An int <0, 0 or >0 depending on the outcome of the comparison.
         */
        @Override
        public int compare(final Object o1, final Object o2) {
            // Raw Comparator: any argument that is not a Locale throws ClassCastException.
            return compareDisplayNames((Locale)o1, (Locale)o2);
        }

    }
}
