package nl.oblano.event;

import java.util.EventObject;

/**
 * Base class for events.
 */
public abstract class BaseEvent extends EventObject {

    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public BaseEvent(final Object source) {
        super(source);
    }

}
