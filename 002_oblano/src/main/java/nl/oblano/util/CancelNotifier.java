package nl.oblano.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies CancelListener instances when a task is cancelled.
 *
 */
public class CancelNotifier {
    
    // **************************
    // Private variables
    // **************************
    
    private final List<CancelListener> listeners = new ArrayList<>();
    
    /**
     * Adds a cancel listener.
     * @param l the CancelListener
     */
    public synchronized void addCancelListener(CancelListener l) {
        // Null is refused up front so notifyCancel never calls a null listener.
        if (l == null ) {
            throw new IllegalArgumentException("CancelListener is null");
        }
        // Adding the same listener twice keeps one entry, so it is notified once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
    
    /**
     * Removes a cancel listener.
     * @param l the CancelListener
     */
    public synchronized void removeCancelListener(CancelListener l) {
        listeners.remove(l);
    }
    
    /**
     * Returns a List of current registered CancelListener instances.
     * @return a List of CancelListener instances
     */
    public synchronized List<CancelListener> getListeners() {
        // Returns a copy, so listeners may add or remove themselves during notification.
        return new ArrayList<>(listeners);
    }
    
    /**
     * Returns true if there are any listeners.
     * @return True if there are listeners
     */
    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /**
     * Notifies all CancelListeners that the task has been cancelled.
     */
    public void notifyCancel() {
        // Iterates a snapshot outside the lock; a listener removed meanwhile may still be called
        // this round.
        for (CancelListener listener : getListeners()) {
            listener.onCancel();
        }
    }

}
