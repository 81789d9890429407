/*
 * Four balloon sides, plus one shared static active position that starts as null.
 */
package nl.oblano.atm.data.general;

/**
 * Positions of a text balloon.
 */

public enum TextBalloonPosition {

    TOP, BOTTOM, LEFT, RIGHT;

    /**
     * A single value shared by the whole class, with no synchronisation, and null until
     * setActivePosition is called.
     */
    private static TextBalloonPosition activePosition;


    public static TextBalloonPosition getActivePosition() {
        return activePosition;
    }

    public static void setActivePosition(final TextBalloonPosition activePosition) {
        TextBalloonPosition.activePosition = activePosition;
    }

}
