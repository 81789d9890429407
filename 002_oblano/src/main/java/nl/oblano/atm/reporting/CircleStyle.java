package nl.oblano.atm.reporting;

/**
 * The circle style.
 */
public enum CircleStyle {

    /**
     * Top and bottom.
     */
    TOP_BOTTOM,

    /**
     * Left and right side.
     */
    LEFT_RIGHT
}
