package nl.oblano.atm.facts.model;

/**
 * Interface for objects that can be refreshed.
 */
public interface Refreshable {

    /**
     * Implementations update themselves from the current data.
     */
    void refresh();

}
