package nl.oblano.event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which can be used to register event listeners and notify them when
 * events happen.<br><br>
 * To register the event handlers use the method {@link #register(EventListener)}
 * or {@link #registerForTypes(EventListener, List)}.<br>
 * The only method required to post events is {@link #post(EventObject)}.
 */
public class EventSource {

    private static final Logger LOG = LoggerFactory.getLogger(EventSource.class);

    private final CopyOnWriteArrayList<EventListener> listeners;
    private final Map<EventListener, List<Class<? extends EventObject>>> listenerTypes = new HashMap<>();
    /**
     * Keyed by the exact event class. Each cached list holds the listeners that were registered
     * when it was built, so every register or unregister must clear it.
     */
    private final Map<Class<? extends EventObject>, List<EventListener>> typeCache = new HashMap<>();

    /**
     * Constructor.
     */
    public EventSource() {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Add a listener which listens for all event types.
     *
     * @param listener a listener
     */
    public void register(final EventListener listener) {
        registerForTypes(listener, null);
    }

    /**
     * Add listener which listens only for the given event types. If
     * {@code types} is set to {@code null}, the listener listens to all
     * events, which is identical to {@link #register(EventListener)}.
     *
     * @param listener   a listener
     * @param types      the type of events to which the listener should listen
     * @throws IllegalArgumentException when the listener is {@code null}
     */
    public void registerForTypes(
            final EventListener listener,
            final List<Class<? extends EventObject>> types) {
        if ( listener == null ) {
            throw new IllegalArgumentException("EventListener is null");
        }
        // A listener is kept only once. Registering it again keeps its delivery position and only
        // replaces its type list.
        listeners.addIfAbsent(listener);
        listenerTypes.put(listener, types);
        typeCache.clear();
    }

    /**
     * Remove listener from the list of registered listeners.
     *
     * @param listener a listener
     */
    public void unregister(final EventListener listener) {
        listeners.remove(listener);
        listenerTypes.remove(listener);
        typeCache.clear();
    }

    /**
     * Returns a list of listeners to which the given event can be sent.
     *
     * @param event an event
     * @return a list of listeners that listen to events of the same class
     */
    public List<EventListener> listenersFor(EventObject event) {
        // Events of the same class whose source is not a registered listener reuse the list built
        // for the first such event instead of running accepts again.
        final boolean cacheable = !listeners.contains(event.getSource());
        final List<EventListener> cached = cacheable ? typeCache.get(event.getClass()) : null;
        if ( cached != null ) {
            return cached;
        }
        final List<EventListener> retval = new ArrayList<>();
        for ( final EventListener listener: listeners ) {
            if ( accepts(listener, listenerTypes.get(listener), event) ) {
                retval.add(listener);
            }
        }
        if ( cacheable ) {
            typeCache.put(event.getClass(), retval);
        }
        return retval;
    }

    /**
     * Method that returns 'true' if the object listens to events of the given
     * class. If the source of the event is the listener itself this method
     * will return 'false'.
     *
     * @param listener    the listener to check
     * @param types       the event classes supported by the listener
     * @param event       the event to check
     * @return true if the listener accepts the event
     */
    protected static boolean accepts(EventListener listener,
                                     List<Class<? extends EventObject>> types,
                                     EventObject event) {
        if ( listener == event.getSource() ) {
            // Never post events to ourself
            return false;
        }
        // A null or empty type list means the listener receives every event.
        if ( types == null || types.isEmpty() ) {
            return true;
        } else {
            for ( final Class<? extends EventObject> c: types ) {
                // isInstance also matches subclasses, so registering a base event class covers all
                // events derived from it.
                if ( c.isInstance(event) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the given listener is registered.
     *
     * @return true if the listener is registered
     */
    public boolean isRegistered(EventListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Method that sends the given event to all listeners that want to receive
     * this type of event.
     *
     * @param event a event that has been created
     */
    public void post(EventObject event) {
        // Listeners are called in registration order.
        for ( final EventListener listener: listenersFor(event) ) {
            try {
                // Any Throwable, including Errors, is logged so that one failing listener does not
                // stop delivery to the rest.
                listener.handleEvent(event);
            } catch ( Throwable e ) {
                LOG.error("Failed to notify listener: " + listener, e);
            }
        }
    }

}
