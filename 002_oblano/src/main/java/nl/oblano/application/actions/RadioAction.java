package nl.oblano.application.actions;

import java.util.EventObject;
import java.util.List;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;

/**
 * Base class for actions with a list of item actions.
 */
public abstract class RadioAction extends ComboAction {

    private final EventSource listeners = new EventSource();
    private ItemsEvent changeEvent;

    public void addListener(final EventListener listener) {
        listeners.register(listener);
        if (changeEvent != null) {
            listener.handleEvent(changeEvent);
        }
    }

    /**
     * Sets the items of this action.
     *
     * @param items the items
     */
    protected void setItems(final List<? extends AppAction> items) {
        changeEvent = new ItemsEvent(this, items);
        listeners.post(changeEvent);
    }


    // Inner classes

    /**
     * Event that describes the items in a RadioAction object.
     */
    public static class ItemsEvent extends EventObject {

        private final List<? extends AppAction> items;

        /**
         * Creates a new instance.
         *
         * @param source the source of the event
         * @param items  the items
         */
        ItemsEvent(final Object source, final List<? extends AppAction> items) {
            super(source);
            this.items = items;
        }

        public List<? extends AppAction> getItems() {
            return items;
        }

    }

}
