package nl.oblano.atm.data.general;

/**
 * Formats for patronymic names.
 */

public enum PatronymicFormat {

    /**
     * Three ways to place a patronymic; no default is defined here.
     */
    SEPARATE,
    PART_OF_GIVEN_NAME,
    PART_OF_GIVEN_NAME_IN_QUOTES

}
