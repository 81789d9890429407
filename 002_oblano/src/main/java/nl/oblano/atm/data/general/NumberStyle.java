/*
 * Numbering styles: Arabic or Roman.
 */
package nl.oblano.atm.data.general;

/**
 * Number styles.
 */

public enum NumberStyle {

    ARABIC,
    ROMAN

}
