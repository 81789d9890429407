package nl.oblano.application.ui;

/**
 * Interface to be implemented by all classes whose contents can be refreshed.
 */
public interface Refreshable {

    /**
     * Refreshes the contents.
     */
    void refresh();

}
