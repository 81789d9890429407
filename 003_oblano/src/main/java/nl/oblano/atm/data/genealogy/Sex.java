package nl.oblano.atm.data.genealogy;

/**
 * Enumeration for the sex of a person.
 */
public enum Sex {

    /**
     * getHusband prefers MALE, then UNKNOWN, then FEMALE when choosing the husband.
     */
    MALE, FEMALE, UNKNOWN

}
