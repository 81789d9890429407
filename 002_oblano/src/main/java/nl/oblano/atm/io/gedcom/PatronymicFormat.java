package nl.oblano.atm.io.gedcom;

/**
 * This enumeration contains the possibilities to export given names that contain a patronymic.
 */
public enum PatronymicFormat {

    /**
     * Print the patronymic between the given name and surname parts.
     */
    SEPARATE,

    /**
     * Append the patronymic to the given name(s).
     */
    PART_OF_GIVEN_NAME,

    /**
     * Append the patronymic between quotes to the given name(s).
     */
    PART_OF_GIVEN_NAME_IN_QUOTES
}
