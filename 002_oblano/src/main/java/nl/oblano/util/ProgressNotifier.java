package nl.oblano.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies ProgressListener instances of the status of a process.
 *
 */
public class ProgressNotifier {
    
    // **************************
    // Private variables
    // **************************
    
    private final List<ProgressListener> listeners = new ArrayList<>();
    
    /**
     * Adds a progress listener.
     * @param l the ProgressListener
     */
    public synchronized void addProgressListener(ProgressListener l) {
        // Null is refused here so the fire methods never call a null listener.
        if (l == null ) {
            throw new IllegalArgumentException("ProgressListener is null");
        }
        // Duplicates are ignored, so each listener gets every event once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
    
    /**
     * Removes a progress listener.
     * @param l the ProgressListener
     */
    public synchronized void removeProgressListener(ProgressListener l) {
        listeners.remove(l);
    }
    
    /**
     * Returns a List of current registered ProgressListener instances.
     * @return a List of ProgressListener instances
     */
    public synchronized List<ProgressListener> getListeners() {
        // Returns a copy, so the fire methods run listener code outside the lock and listeners may
        // unregister during an event.
        return new ArrayList<>(listeners);
    }

    /**
     * Notifies all ProgressListeners of the current number of items that are processed and the total number of items.
     * @param current The number of items that are processed
     * @param total The total number of items
     */
    public void fireProgress(int current, int total) {
        // Listeners are called in registration order on the caller's thread; an exception from one
        // skips the rest.
        for (ProgressListener listener : getListeners()) {
            listener.onProgress(current, total);
        }
    }

    /**
     * Notifies all ProgressListeners of status events.
     * @param status The status code
     * @param parameter An optional parameter
     */
    public void fireStatus(int status, Object parameter) {
        for (ProgressListener listener : getListeners()) {
            listener.onStatus(status, parameter);
        }
    }
    
    /**
     * Notifies all ProgressListeners of detail events.
     * @param detail The detail code
     * @param parameter An optional parameter
     */
    public void fireDetail(int detail, Object parameter) {
        for (ProgressListener listener : getListeners()) {
            listener.onDetail(detail, parameter);
        }
    }

    /**
     * Notifies all ProgressListeners that reporting has ended.
     */
    public void fireDone() {
        for (ProgressListener listener : getListeners()) {
            listener.onDone();
        }
    }

}
