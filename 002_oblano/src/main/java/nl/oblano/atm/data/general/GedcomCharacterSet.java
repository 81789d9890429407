package nl.oblano.atm.data.general;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Tags for GEDCOM character sets.
 */

public enum GedcomCharacterSet {

    ANSEL(new nl.oblano.io.AnselCharset()),
    ASCII(StandardCharsets.US_ASCII),
    UTF_8(StandardCharsets.UTF_8),
    UTF_16(StandardCharsets.UTF_16),
    UTF_16_BE(StandardCharsets.UTF_16BE),
    UTF_16_LE(StandardCharsets.UTF_16LE),
    /**
     * Charset.forName throws if the platform lacks the named charset, which would fail
     * initialization of the whole enum.
     */
    CP_1252(Charset.forName("Cp1252")),
    CP_437(Charset.forName("Cp437"));

    private static final String VALUE_ANSEL = "ANSEL";
    private static final String VALUE_ASCII = "ASCII";
    private static final String VALUE_UTF_8 = "UTF-8";
    private static final String VALUE_UNICODE = "UNICODE";
    private static final String VALUE_UTF_16 = "UTF-16";
    private static final String VALUE_ANSI = "ANSI";
    private static final String VALUE_IBMPC = "IBMPC";

    /**
     * CP_437 can still be resolved from the IBMPC tag through getCharset(String) but is not
     * offered for import.
     */
    private static final GedcomCharacterSet[] IMPORT_SETS = {
            ANSEL, ASCII, UTF_8, UTF_16, UTF_16_BE, UTF_16_LE, CP_1252
    };

    private static final GedcomCharacterSet[] EXPORT_SETS = {
            ASCII, UTF_8, UTF_16
    };

    private final Charset charset;


    GedcomCharacterSet(final Charset charset) {
        this.charset = charset;
    }


    /**
     * Returns the character set.
     *
     * @return the character set
     */

    public Charset getCharset() {
        return charset;
    }

    /**
     * Returns the character sets that can be used for importing a GEDCOM file.
     *
     * @return an array of character sets
     */

    public static GedcomCharacterSet[] getImportSets() {
        // The shared array is returned directly, so callers must not modify it.
        return IMPORT_SETS;
    }

    /**
     * Returns the character sets that can be used for exporting a GEDCOM file.
     *
     * @return an array of character sets
     */

    public static GedcomCharacterSet[] getExportSets() {
        return EXPORT_SETS;
    }

    /**
     * Returns the character set matching the specified GEDCOM character set tag.
     *
     * @param tag the GEDCOM character set tag
     * @return the corresponding <code>Charset</code>, or <code>null</code> if the tag is unknown
     */

    public static Charset getCharset(final String tag) {
        // The tag must be non-null; matching ignores case. Both "UTF-16" and "UNICODE" resolve to
        // UTF_16, e.g. "unicode" gives UTF-16. ANSI resolves to Cp1252 and IBMPC to Cp437.
        if(tag.equalsIgnoreCase(VALUE_ANSEL)) {
            return ANSEL.getCharset();
        } else if(tag.equalsIgnoreCase(VALUE_ASCII)) {
            return ASCII.getCharset();
        } else if(tag.equalsIgnoreCase(VALUE_UTF_8)) {
            return UTF_8.getCharset();
        } else if(tag.equalsIgnoreCase(VALUE_UTF_16)
                  || tag.equalsIgnoreCase(VALUE_UNICODE)) {
            return UTF_16.getCharset();
        } else if(tag.equalsIgnoreCase(VALUE_ANSI)) {
            return CP_1252.getCharset();
        } else if(tag.equalsIgnoreCase(VALUE_IBMPC)) {
            return CP_437.getCharset();
        } else {
            return null;
        }
    }

    /**
     * Returns the GEDCOM character set tag for the specified character set.
     *
     * @param charset the character set
     * @return the corresponding GEDCOM tag, or <code>null</code> if the charset is not recognized
     */

    public static String formatCharset(final Charset charset) {
        // Only the three export sets get a tag, and UTF-16 is written as UNICODE. That tag still
        // resolves back through getCharset(String). The charset must be non-null.
        if(charset.equals(ASCII.getCharset())) {
            return VALUE_ASCII;
        } else if(charset.equals(UTF_8.getCharset())) {
            return VALUE_UTF_8;
        } else if(charset.equals(UTF_16.getCharset())) {
            return VALUE_UNICODE;
        } else {
            return null;
        }
    }

}
