package nl.oblano.atm.data.genealogy;

/**
 * Indicates the manner items are sorted.
 */
public enum Sorting {

    /**
     * Sort items automatically.
     */
    AUTO,

    /**
     * Sort items manually.
     */
    MANUAL
}
