package nl.oblano.atm.data.general;

/**
 * Style for the index.
 */

public enum IndexStyle {

    /**
     * Two index layouts; no default is defined here.
     */
    SIMPLE,
    TWO_STAGE

}
