package nl.oblano.application.event;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;

/**
 * The event source of a window. It is registered as a listener on the
 * settings and the documents of the window and passes their events, and the
 * property changes of their data, on to its own listeners.
 */
public class AppEventBus extends EventSource implements EventListener, PropertyChangeListener {

    @Override
    public void handleEvent(final EventObject event) {
        post(event);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        post(event);
    }

}
