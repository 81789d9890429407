package nl.oblano.util;

/**
 * The interface that has to be implemented by classes that can be cancelled from within the program.
 *
 */
public interface Cancellable {

    /**
     * Returns true when the operation is cancelled.
     * @return true when the operation is cancelled; false otherwise
     */
    boolean isCancelled();

}
