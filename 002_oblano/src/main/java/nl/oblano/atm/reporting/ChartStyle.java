package nl.oblano.atm.reporting;

/**
 * The chart style.
 */
public enum ChartStyle {

    /**
     * No chart.
     */
    NONE,

    /**
     * Chart of four generations.
     */
    FOUR_GENERATIONS,

    /**
     * Chart of five generations.
     */
    FIVE_GENERATIONS
}
