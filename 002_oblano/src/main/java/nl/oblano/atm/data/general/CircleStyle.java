package nl.oblano.atm.data.general;

/**
 * Style for the circle chart.
 */

public enum CircleStyle {

    /**
     * The only two orientations; no default is defined here.
     */
    TOP_BOTTOM,
    LEFT_RIGHT

}
