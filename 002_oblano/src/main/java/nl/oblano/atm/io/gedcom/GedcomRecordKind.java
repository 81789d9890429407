package nl.oblano.atm.io.gedcom;

/**
 * This enumeration contains the tags on the first line of a record block.
 */
public enum GedcomRecordKind {

    /**
     * File header.
     */
    HEADER,

    /**
     * File trailer.
     */
    TRAILER,

    /**
     * Record with information about the GEDCOM submitter.
     */
    SUBMITTER,

    /**
     * Person.
     */
    PERSON,

    /**
     * Family.
     */
    FAMILY,

    /**
     * Source.
     */
    SOURCE,

    /**
     * Multimedia object.
     */
    OBJECT,

    /**
     * Note.
     */
    NOTE,

    /**
     * Shared Note.
     */
    SHARED_NOTE,

    /**
     * Unknown.
     */
    UNKNOWN;

    public static GedcomRecordKind fromTag(final String value) {
        // Matching is exact and case-sensitive. Every other tag becomes UNKNOWN, and a null value
        // throws NullPointerException.
        return switch (value) {
            case "HEAD" -> HEADER;
            case "TRLR" -> TRAILER;
            case "SUBM" -> SUBMITTER;
            case "INDI" -> PERSON;
            case "FAM" -> FAMILY;
            case "SOUR" -> SOURCE;
            case "OBJE" -> OBJECT;
            case "NOTE" -> NOTE;
            case "SNOTE" -> SHARED_NOTE;
            default -> UNKNOWN;
        };
    }

    public static String toTag(final GedcomRecordKind value) {
        return switch (value) {
            case HEADER -> "HEAD";
            case TRAILER -> "TRLR";
            case SUBMITTER -> "SUBM";
            case PERSON -> "INDI";
            case FAMILY -> "FAM";
            case SOURCE -> "SOUR";
            case OBJECT -> "OBJE";
            case NOTE -> "NOTE";
            case SHARED_NOTE -> "SNOTE";
            // UNKNOWN has no tag, so callers get null here. For the nine other kinds,
            // fromTag(toTag(k)) returns k.
            case UNKNOWN -> null;
        };
    }

}
