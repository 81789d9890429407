package nl.oblano.fth.event;

import nl.oblano.event.BaseEvent;

/**
 * Connection state change event.
 */

public final class ConnectionStateChange extends BaseEvent {

    /**
     * Connection states.
     */
    public enum ConnectionState {

        /**
         * The constructor stores whichever of these states it is given; no null check is made, so
         * getState and toString may yield null.
         */
        CONNECTED, DISCONNECTED, RECONNECTED

    }

    // Private properties
    private final ConnectionState state;

    /**
     * The public constructor.
     *
     * @param source The source of the event.
     * @param state  The new connection state.
     */
    public ConnectionStateChange(final Object source, final ConnectionState state) {
        super(source);
        this.state = state;
    }

    /**
     * Returns the new connection state.
     *
     * @return The new connection state.
     */
    public ConnectionState getState() {
        return state;
    }

    @Override
    public String toString() {
        // For a connected state this yields "ConnectionStateChange - state: CONNECTED".
        return getClass().getSimpleName() + " - state: " + state;
    }

}
