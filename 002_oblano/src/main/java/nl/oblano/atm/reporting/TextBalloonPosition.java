/*
 * Four balloon positions plus one process-wide active position held in a static field, shared by
 * every caller and null until setActivePosition is called.
 */
package nl.oblano.atm.reporting;

public enum TextBalloonPosition {

    TOP, BOTTOM, LEFT, RIGHT;

    private static TextBalloonPosition activePosition;

    public static TextBalloonPosition getActivePosition() {
        return activePosition;
    }

    public static void setActivePosition(final TextBalloonPosition activePosition) {
        TextBalloonPosition.activePosition = activePosition;
    }

}
