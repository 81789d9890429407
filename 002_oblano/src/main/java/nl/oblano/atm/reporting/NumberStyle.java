/*
 * Two numbering styles: Arabic or Roman numerals.
 */
package nl.oblano.atm.reporting;

public enum NumberStyle {

    ARABIC,
    ROMAN

}
