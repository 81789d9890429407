package nl.oblano.atm.reporting;

/**
 * Enumeration class for available index styles.
 */

public enum IndexStyle {
    SIMPLE, TWO_STAGE
}
