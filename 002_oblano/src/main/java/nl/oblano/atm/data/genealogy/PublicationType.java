package nl.oblano.atm.data.genealogy;

/**
 * Types of publication.
 */
public enum PublicationType {

    /**
     * Standard.
     */
    STANDARD,

    /**
     * Requires consent.
     */
    CONSENT,

    /**
     * Excluded.
     */
    EXCLUDE
}
