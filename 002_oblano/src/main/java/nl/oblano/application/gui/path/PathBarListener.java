package nl.oblano.application.gui.path;

import java.util.List;

/**
 * Listener for the selection of a path in a PathBar.
 *
 * @param <T> the type of the path segments
 */
public interface PathBarListener<T> {

    /**
     * Called when a path has been chosen in the path bar.
     *
     * @param event what happened
     * @param path  the segments of the chosen path, from the root
     */
    void pathChanged(Event event, List<T> path);

    /**
     * What happened in the path bar.
     */
    enum Event {
        /**
         * A segment was clicked; the path runs from the root up to that segment.
         */
        SELECTED
    }

}
