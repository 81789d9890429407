package nl.oblano.atm.editor.field;

/**
 * Interface for components that can be reset to their empty state.
 */
public interface Resettable {

    /**
     * Resets the component to its empty state.
     */
    void reset();

}
