package nl.oblano.util;

import java.beans.PropertyChangeListener;

/**
 * The interface must be implemented by classes that have properties that can be listened for.
 *
 */
public interface PropertyChangeSource {

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);

}
