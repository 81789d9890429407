package nl.oblano.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The class handles notifications when changes happened to properties of a class that supports
 * PropertyChangeListeners and/or VetoableChangeListeners.
 *
 */
@SuppressWarnings("deprecation")
public class VetoablePropertyChangeSupport extends PropertyChangeSupport {
    
    private final VetoableChangeSupport vetoSupport;
    /**
     * Tracks listeners to reject duplicates, since PropertyChangeSupport registers the same
     * listener again on each add.
     */
    private transient List<PropertyChangeListener> propertyListeners;

    /**
     * The constructor.
     * @param source The source object of the event
     */
    public VetoablePropertyChangeSupport(Object source) {
        super(source);
        vetoSupport = new VetoableChangeSupport(source);
        propertyListeners = new ArrayList<>();
    }

    /**
     * Adds the given PropertyChangeListener to the listener list, also as VetoableChangeListener when it is one.
     * Is not added to the listener list if it is already present.
     * @param listener The PropertyChangeListener to be added
     */
    @Override
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // A listener that is also a VetoableChangeListener is registered with both supports, once.
        if (!propertyListeners.contains(listener)) {
            propertyListeners.add(listener);
            super.addPropertyChangeListener(listener);
            if (listener instanceof VetoableChangeListener) {
                vetoSupport.addVetoableChangeListener((VetoableChangeListener)listener);
            }
        }
    }

    /**
     * Removes the given PropertyChangeListener from the listener list. Does nothing, when the listener is not in the 
     * listener list.
     * @param listener The PropertyChangeListener to be removed
     */
    @Override
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        // Removes from all three places to keep them consistent; an absent listener is ignored.
        propertyListeners.remove(listener);
        super.removePropertyChangeListener(listener);
        if (listener instanceof VetoableChangeListener) {
            vetoSupport.removeVetoableChangeListener((VetoableChangeListener)listener);
        }
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Unlike the base class, two nulls also count as unchanged and fire nothing; arrays
        // compare by content through Equality.
        if (!Equality.equal(oldValue, newValue)) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Reports a proposed property change to the registered VetoableChangeListeners.
     * @param propertyName The name of the property that is about to change
     * @param oldValue The current value of the property
     * @param newValue The proposed new value of the property
     * @throws PropertyVetoException when one of the listeners vetoes the change
     */
    public void fireVetoableChange(String propertyName, Object oldValue, Object newValue)
            throws PropertyVetoException {
        vetoSupport.fireVetoableChange(propertyName, oldValue, newValue);
    }
    
}
