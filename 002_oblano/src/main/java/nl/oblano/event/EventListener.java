package nl.oblano.event;

import java.util.EventObject;

/**
 * Interface which can be used to create an event listener.
 */
public interface EventListener {

    /**
     * This method if called should handle an event.
     * This code is executed as soon as the event has been posted.
     *
     * @param event the event that has been posted
     */
    void handleEvent(EventObject event);

}
