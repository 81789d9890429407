package nl.oblano.atm.data.genealogy;

/**
 * Enumeration for the sex of a person.
 */
public enum Sex {

    /**
     * getHusband treats UNKNOWN like MALE when choosing the husband.
     */
    MALE, FEMALE, UNKNOWN

}
