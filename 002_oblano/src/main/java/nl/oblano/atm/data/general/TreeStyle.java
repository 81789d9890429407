package nl.oblano.atm.data.general;

/**
 * Tree presentation styles.
 */

public enum TreeStyle {

    /**
     * Two presentation styles; no default is defined here.
     */
    BRANCH,
    GENERATION

}
