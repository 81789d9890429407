package nl.oblano.atm.io.familytree;

/**
 * GEDCOM structures of ATM files.
 */
public enum RecordType {
    /**
     * Constant names are the literal level 0 tags, matched case-sensitively when reading.
     */
    HEADER,
    SETTINGS,
    NAVIGATION,
    ADMIN,
    PERSON,
    FAMILY,
    SOURCE,
    NOTE,
    END
}
