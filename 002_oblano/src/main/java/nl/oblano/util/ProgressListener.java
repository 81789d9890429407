package nl.oblano.util;

/**
 * The interface that can be used by classes to receive notifications on the progress of a process.
 *
 */
public interface ProgressListener {

    /**
     * A progress event takes the number of items that have been processed and the total number of items.
     * @param current The number of items that are processed
     * @param total The total number of items
     */
    void onProgress(int current, int total);

    /**
     * A status event has a code to report status messages.
     * What to do with the code must be handled by the object that listens for the events.
     * @param status the status code
     * @param parameter a parameter that goes with the code. Can be null
     */
    void onStatus(int status, Object parameter);
    
    /**
     * A detail event has a code to report detailed messages. Such a message can be an exception, for example.
     * What to do with the code must be handled by the object that listens for the events.
     * @param detail the detail code
     * @param parameter the detail parameter
     */
    void onDetail(int detail, Object parameter);
    
    /**
     * A done event is fired when the process is done.
     */
    void onDone();

}
