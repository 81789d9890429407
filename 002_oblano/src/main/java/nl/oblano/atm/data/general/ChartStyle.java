/*
 * Chart choices: none, four generations or five generations.
 */
package nl.oblano.atm.data.general;

/**
 * Chart styles.
 */

public enum ChartStyle {

    NONE,
    FOUR_GENERATIONS,
    FIVE_GENERATIONS

}
