package nl.oblano.application.gui;

/**
 * This interface enables classes to refresh their data.
 *
 */
public interface Refreshable {

    /**
     * Refreshes the screen.
     */
    void refresh();

}
