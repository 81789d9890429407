package nl.oblano.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages interested listeners.
 */

public class EventSupport {

	private static final Logger logger = LoggerFactory.getLogger(EventSupport.class); // NON-NLS

	/**
	 * Listeners are kept in registration order, which is also delivery order. addIfAbsent keeps
	 * each listener in the list only once. Iterating this copy-on-write list walks a snapshot, so
	 * a listener may add or remove listeners while an event is being fired.
	 */
	private final CopyOnWriteArrayList<ColorListener> listeners;
	private final Map<ColorListener, List<Class<? extends EventObject>>> listenerEventTypes;
	/**
	 * The cache is keyed by the exact event class, not its supertypes. It is cleared on every add
	 * and remove, and filled only for events whose source is not a registered listener.
	 */
	private final Map<Class<? extends EventObject>, List<ColorListener>> cachedListeners;

	public EventSupport() {
		this.listeners = new CopyOnWriteArrayList<>();
		this.listenerEventTypes = new HashMap<>();
		this.cachedListeners = new HashMap<>();
	}

	/**
	 * Adds the given listener. This listener will receive all events.
	 *
	 * @param listener Listener to add
	 */
	public void addListener(final ColorListener listener) {
		this.addListener(listener, null);
	}

	/**
	 * Adds the given listener. This listener will only receive events specified in <code>eventTypes</code>. If
	 * <code>eventTypes</code> is {@code null} or empty, this listener will receive all events.
	 *
	 * @param listener   Listener to add
	 * @param eventTypes Event types the listener is interested in
	 */
	public void addListener(final ColorListener listener, final List<Class<? extends EventObject>> eventTypes) {
		if (listener == null) {
			throw new IllegalArgumentException("EventListener is null");
		}
		this.listeners.addIfAbsent(listener);
		// Adding a listener that is already registered replaces its event types instead of merging
		// them. Null or an empty list means all events.
		this.listenerEventTypes.put(listener, eventTypes);
		// The listeners changed, so the cached lookups are no longer valid
		this.cachedListeners.clear();
	}

	/**
	 * Returns the listeners.
	 *
	 * @param event Event to check
	 * @return Returns the listeners that are interested in the given event
	 */
	public List<ColorListener> getListeners(final EventObject event) {
		// Events fired by a listener exclude that listener, so they can not use the cache
		final boolean cacheable = !this.listeners.contains(event.getSource());
		List<ColorListener> listenerList = cacheable ? this.cachedListeners.get(event.getClass()) : null;
		// If list of cached listeners exists, return this list
		if (listenerList != null) {
			// The cached list instance itself is returned, so callers must not modify it.
			return listenerList;
		}
		// If list is not created, create new ArrayList for caching
		listenerList = new ArrayList<>();
		// Loop through all listener to find all listeners interested in given event
		for (final ColorListener listener: this.listeners) {
			// If listener is interested in event, add it to the list
			if (isInterested(listener, this.listenerEventTypes.get(listener), event)) {
				listenerList.add(listener);
			}
		}
		// Put list of listeners in cache for future events of the same kind and return the list
		if (cacheable) {
			this.cachedListeners.put(event.getClass(), listenerList);
		}
		return listenerList;
	}

	/**
	 * Removes the given listener.
	 *
	 * @param listener listener to remove
	 */
	public void removeListener(final ColorListener listener) {
		this.listeners.remove(listener);
		this.listenerEventTypes.remove(listener);
		// The listeners changed, so the cached lookups are no longer valid
		this.cachedListeners.clear();
	}

	/**
	 * Returns {@code true} if the given listener is interested in the given event.
	 *
	 * @param listener   listener to check
	 * @param eventTypes types of events interested
	 * @param event      event to check
	 * @return {@code true} if the given listener is interested in the given event; otherwise returns {@code false}
	 */
	protected static boolean isInterested(final ColorListener listener, final List<Class<? extends EventObject>> eventTypes, final EventObject event) {
		// Do not fire event to listeners, fired this event
		if (listener == event.getSource()) {
			// The comparison uses identity, so a listener never receives the events it fires
			// itself.
			return false;
		}
		// If listener is interested in all events, return true
		if (eventTypes == null || eventTypes.isEmpty()) {
			return true;
		}
		// If listener is not interested in all events, check if listener is interested
		for (final Class<? extends EventObject> type : eventTypes) {
			// isInstance also matches subclasses of a listed type.
			if (type.isInstance(event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns {@code true} if this listener exists in the list of listeners.
	 *
	 * @param listener listener to check
	 * @return {@code true} if this listener exists in the list of listeners; otherwise {@code false}
	 */
	public boolean hasListener(final ColorListener listener) {
		return this.listeners.contains(listener);
	}

	/**
	 * Fires the given event to interested listeners.
	 *
	 * @param event Event to fire
	 * @see #getListeners(java.util.EventObject)
	 */
	public void fireEvent(final EventObject event) {
		// A null event is rejected here, before getListeners reads its source.
		Objects.requireNonNull(event);
		for (final ColorListener listener: this.getListeners(event)) {
			// Throwable is caught so that one failing listener does not stop delivery to the rest.
			// The failure is only logged.
			try {
				listener.handleEvent(event);
			} catch (final Throwable exception) {
				logger.error("Failed to notify listener: " + listener, exception); // NON-NLS
			}
		}

	}
}
