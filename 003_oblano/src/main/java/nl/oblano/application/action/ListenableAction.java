/*
 * Keeps the latest list of sub-actions as an event and fires it to registered listeners. It
 * replays that event to any listener added later.
 */
package nl.oblano.application.action;

import java.util.EventObject;
import java.util.List;

import nl.oblano.event.ColorListener;
import nl.oblano.event.EventSupport;

/**
 * Base class for an action that informs listeners about its list of sub-actions.
 */
public abstract class ListenableAction extends NoOpAction {

    private final EventSupport listeners = new EventSupport();
    private ListChangedEvent items;


    public void addListener(final ColorListener listener) {
        listeners.addListener(listener);
        // A listener added after setItems immediately gets the last event, so it never misses the
        // current list; before the first setItems it gets nothing.
        if(items != null) {
            listener.eventOccurred(items);
        }
    }

    protected void setItems(final List<? extends BaseAction> items) {
        // Each call replaces the stored event, so only the most recent list is replayed to new
        // listeners.
        this.items = new ListChangedEvent(this, items);
        listeners.fireEvent(this.items);
    }


    // --- Inner Classes ----------------------------------------------------------------------------------------------

    public static class ListChangedEvent extends EventObject {

        private final List<? extends BaseAction> items;

        ListChangedEvent(final Object source, final List<? extends BaseAction> items) {
            super(source);
            this.items = items;
        }

        public List<? extends BaseAction> getItems() {
            return items;
        }

    }

}
