package nl.oblano.atm.editor.field;

/**
 * Interface for components that track whether their value has changed.
 */
public interface ChangeTracked {

    /**
     * Returns whether the component value has changed.
     *
     * @return {@code true} if the value has changed
     */
    boolean isChanged();

}
