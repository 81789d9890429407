package nl.oblano.atm.data.genealogy;

/**
 * Indicates the certainty of an item.
 */
public enum Quality {

    /**
     * Certain.
     */
    CERTAIN,

    /**
     * Uncertain.
     */
    UNCERTAIN
}
