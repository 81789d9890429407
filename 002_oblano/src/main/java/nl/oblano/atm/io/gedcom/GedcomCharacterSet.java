package nl.oblano.atm.io.gedcom;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import nl.oblano.io.AnselCharset;

/**
 * This enumeration contains a list of character sets that can be imported from and/or exported to.
 */
public enum GedcomCharacterSet {

    /**
     * Ansel character set.
     */
    ANSEL(new AnselCharset()),

    /**
     * ASCII character set.
     */
    ASCII(StandardCharsets.US_ASCII),

    /**
     * UTF-8 character set.
     */
    UTF_8(StandardCharsets.UTF_8),

    /**
     * UTF-16 character set.
     */
    UTF_16(StandardCharsets.UTF_16),

    /**
     * UTF-16BE character set.
     */
    UTF_16_BE(StandardCharsets.UTF_16BE),

    /**
     * UTF-16LE character set.
     */
    UTF_16_LE(StandardCharsets.UTF_16LE),

    /**
     * Cp1252 character set.
     */
    CP_1252(Charset.forName("Cp1252")),

    /**
     * Cp437 character set.
     */
    CP_437(Charset.forName("Cp437"));

    /**
     * Encoding values read from and written to a GEDCOM file. Matching in getCharset ignores case.
     */
    private static final String VALUE_ANSEL = "ANSEL";
    private static final String VALUE_ASCII = "ASCII";
    private static final String VALUE_UTF_8 = "UTF-8";
    private static final String VALUE_UNICODE = "UNICODE";
    private static final String VALUE_UTF_16 = "UTF-16";
    private static final String VALUE_ANSI = "ANSI";
    private static final String VALUE_IBMPC = "IBMPC";

    private static final GedcomCharacterSet[] IMPORT_SETS;

    static {
        // CP_437 is not in this list. It is reached only through the IBMPC value in getCharset.
        IMPORT_SETS = new GedcomCharacterSet[] {ANSEL, ASCII, UTF_8, UTF_16, UTF_16_BE, UTF_16_LE, CP_1252};
    }

    private static final GedcomCharacterSet[] EXPORT_SETS;

    static {
        // Only character sets that formatCharset can name are offered for export.
        EXPORT_SETS = new GedcomCharacterSet[] {ASCII, UTF_8, UTF_16};
    }

    private final Charset charset;

    GedcomCharacterSet(final Charset charset) {
        this.charset = charset;
    }

    /**
     * Returns the character set that belongs to this enumeration.
     * @return The character set that belongs to this enumeration
     */
    public Charset getCharset() {
        return charset;
    }

    /**
     * Returns a list of character sets that can be imported from.
     * @return Array with character sets
     */
    public static GedcomCharacterSet[] getImportSets() {
        // The shared array itself is returned, so writing into it changes the list for every
        // caller.
        return IMPORT_SETS;
    }

    /**
     * Returns a list of character sets that can be exported to.
     * @return Array with character sets
     */
    public static GedcomCharacterSet[] getExportSets() {
        return EXPORT_SETS;
    }

    /**
     * Returns the matching character set for a given encoding value.
     * @param value Encoding value
     * @return Character set
     */
    public static Charset getCharset(final String value) {
        // UNICODE and UTF-16 both map to UTF_16, ANSI maps to Cp1252 and IBMPC maps to Cp437. An
        // unknown value gives null, and a null value throws NullPointerException.
        if (value.equalsIgnoreCase(VALUE_ANSEL)) {
            return ANSEL.getCharset();
        } else if (value.equalsIgnoreCase(VALUE_ASCII)) {
            return ASCII.getCharset();
        } else if (value.equalsIgnoreCase(VALUE_UTF_8)) {
            return UTF_8.getCharset();
        } else if (value.equalsIgnoreCase(VALUE_UTF_16) || value.equalsIgnoreCase(VALUE_UNICODE)) {
            return UTF_16.getCharset();
        } else if (value.equalsIgnoreCase(VALUE_ANSI)) {
            return CP_1252.getCharset();
        } else if (value.equalsIgnoreCase(VALUE_IBMPC)) {
            return CP_437.getCharset();
        } else {
            return null;
        }
    }

    /**
     * Returns the correct GEDCOM representation for the given character set.
     * @param charset Character set
     * @return Encoding value
     */
    public static String formatCharset(final Charset charset) {
        // UTF-16 is written as UNICODE. Any other set, including UTF-16BE, UTF-16LE, ANSEL and
        // Cp1252, gives null.
        if (charset.equals(ASCII.getCharset())) {
            return VALUE_ASCII;
        } else if (charset.equals(UTF_8.getCharset())) {
            return VALUE_UTF_8;
        } else if (charset.equals(UTF_16.getCharset())) {
            return VALUE_UNICODE;
        } else {
            return null;
        }
    }

}
