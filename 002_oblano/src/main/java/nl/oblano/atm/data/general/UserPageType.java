package nl.oblano.atm.data.general;

/**
 * Types for user pages.
 */

public enum UserPageType {

    /**
     * Two user page kinds; no default is defined here.
     */
    STANDARD, CONTACT

}
