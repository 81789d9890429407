package nl.oblano.atm.data.general;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets supported by the application.
 */

public enum CharacterSet {


    ANSEL(new nl.oblano.io.AnselCharset()),
    ASCII(StandardCharsets.US_ASCII),
    UTF_8(StandardCharsets.UTF_8),
    UTF_16(StandardCharsets.UTF_16),
    UTF_16_BE(StandardCharsets.UTF_16BE),
    UTF_16_LE(StandardCharsets.UTF_16LE),
    /**
     * Cp1252 and Cp437 are looked up by name while the enum initializes. If the runtime lacks
     * either one, Charset.forName throws and the whole enum fails to load.
     */
    CP_1252(Charset.forName("Cp1252")),
    CP_437(Charset.forName("Cp437"));


    /** Character sets that can be used when importing files. */
    private static final CharacterSet[] IMPORT_SETS = new CharacterSet[]{ANSEL, ASCII, UTF_8, UTF_16, UTF_16_BE,
        UTF_16_LE, CP_1252};

    /** Character sets that can be used when exporting files. */
    private static final CharacterSet[] EXPORT_SETS = new CharacterSet[]{ASCII, UTF_8, UTF_16};


    private final Charset charset;


    CharacterSet(Charset charset) {
        this.charset = charset;
    }

    /**
     * Returns the charset of this character set.
     *
     * @return the charset of this character set
     */

    public Charset getCharset() {
        return charset;
    }

    /**
     * Returns the character sets that can be used to import files.
     *
     * @return the character sets that can be used to import files
     */

    public static CharacterSet[] getImportSets() {
        // This returns the shared static array itself, so callers must not modify it, because any
        // change would be seen by every later caller.
        return IMPORT_SETS;
    }

    /**
     * Returns the character sets that can be used to export files.
     *
     * @return the character sets that can be used to export files
     */

    public static CharacterSet[] getExportSets() {
        // The same shared-array rule as getImportSets applies.
        return EXPORT_SETS;
    }


}
