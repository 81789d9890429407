package nl.oblano.util;

/**
 * A listener that is notified when a task is cancelled.
 *
 */
public interface CancelListener {

    /**
     * Is fired when the task is cancelled.
     */
    void onCancel();

}
