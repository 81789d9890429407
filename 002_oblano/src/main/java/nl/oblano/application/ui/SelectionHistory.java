package nl.oblano.application.ui;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.event.BaseEvent;
import nl.oblano.event.EventSource;

/**
 * This class keeps track of the selection history and is used to move between the objects which are bookmarked.
 */
public class SelectionHistory<T> extends EventSource {

    /**
     * Entries run newest first: push() always inserts at position 0. index is -1 only while the
     * list is empty; otherwise it is meant to point at the current entry.
     */
    private List<T> items;
    private int index;


    /**
     * Creates a new selection history.
     */
    public SelectionHistory() {
        super();
        items = new ArrayList<>();
        index = -1;
    }


    /**
     * Returns the history items.
     * @return the history items
     */
    public List<T> getItems() {
        // Returns a copy, so callers cannot change the history or its index through it.
        return new ArrayList<>(items);
    }


    /**
     * Returns the current object.
     * @return the current object
     */
    public T getCurrent() {
        if (items.isEmpty()) {
            return null;
        } else {
            // Relies on index being in range whenever the list is not empty.
            return items.get(index);
        }
    }


    /**
     * Returns the next object.
     * @return the next object
     */
    public T getNext() {
        if (index < items.size() - 1) {
            return items.get(index + 1);
        } else {
            return null;
        }
    }


    /**
     * Returns the previous object.
     * @return the previous object
     */
    public T getPrevious() {
        if (index > 0) {
            return items.get(index - 1);
        } else {
            return null;
        }
    }


    /**
     * Moves to the next object.
     */
    public void forward() {
        if (index < items.size() - 1) {
            index++;
            fireSelectionChanged();
        }
    }


    /**
     * Moves to the previous object.
     */
    public void back() {
        if (index > 0) {
            index--;
            fireSelectionChanged();
        }
    }


    /**
     * Pushes a new object.
     * @param item the object to push
     */
    public void push(final T item) {
        // A null push empties the whole history rather than being stored.
        if (item == null) {
            clear();
            return;
        }
        // Compares by identity, so pushing the current object again does nothing and fires no
        // event, while an equal but distinct object is added.
        if (index != -1 && item == items.get(index)) {
            return;
        }
        // Drops the entries before the current one. Example: [A, B, C] at index 1, then push D
        // gives [B, C], then [D, B, C] at index 0.
        if (index > 0) {
            items = items.subList(index, items.size());
        }
        index = 0;
        items.add(index, item);
        // Caps the history at 50 entries by dropping the oldest one at the end.
        if (items.size() > 50) {
            items.remove(items.size() - 1);
        }
        fireSelectionChanged();

    }


    /**
     * Removes an item from the history.
     * @param item the object to remove
     */
    public void remove(final T item) {
        if (!items.contains(item)) {
            return;
        }
        // Removes every occurrence, matched by equals. The index moves down for removals before
        // it, so it keeps pointing at the same entry, and also when it would run past the end.
        while (items.contains(item)) {
            final int i = items.indexOf(item);
            items.remove(i);
            if (i < index || index >= items.size()) {
                index--;
            }
        }
        // Removing entries can make two identical objects (by identity) adjacent, as in [A, X, A]
        // becoming [A, A]. Repeat until a pass removes nothing. Removing the earlier of the pair
        // keeps the index on the same object.
        boolean d = true;
        while (d) {
            d = false;
            for (int i = 0; i < items.size() - 1; i++) {
                if (items.get(i) == items.get(i + 1)) {
                    items.remove(i);
                    if (i < index) {
                        index--;
                    }
                    d = true;
                    break;
                }
            }
        }
        if (items.isEmpty()) {
            index = -1;
        }
        fireSelectionChanged();
    }


    /**
     * Clears the history.
     */
    public void clear() {
        if (items.isEmpty()) {
            return;
        }
        items.clear();
        index = -1;
        fireSelectionChanged();
    }


    @Override
    public String toString() {
        return getClass().getSimpleName();
    }


    protected int getIndex() {
        return index;
    }


    private void fireSelectionChanged() {
        // Falls back to an all-null event whenever index is outside the list.
        if (index > -1 && index < items.size()) {
            T selected = items.get(index);
            post(new SelectionEvent<>(this, selected, getNext(), getPrevious()));
        } else {
            post(new SelectionEvent<>(this, null, null, null));
        }
    }



    /**
     * This class is the event that is passed on in an event of {@link SelectionHistory}.
     */
    public static class SelectionEvent<T> extends BaseEvent {

        private final T selected;
        private final T previous;
        private final T next;


        /**
         * Creates a new event.
         * @param history  the history
         * @param selected the selected object
         * @param previous the previous object
         * @param next     the next object
         */
        public SelectionEvent(final SelectionHistory<T> history,
                              final T selected,
                              final T previous,
                              final T next) {
            super(history);
            this.selected = selected;
            this.previous = previous;
            this.next = next;
        }


        /**
         * Returns the source history.
         * @return the source history
         */
        public SelectionHistory<T> getHistory() {
            return (SelectionHistory<T>)super.getSource();
        }


        @Override
        public String toString() {
            return "Selected: " + selected;
        }


        @Override
        public Object getSource() {
            return getHistory();
        }

    }


}
