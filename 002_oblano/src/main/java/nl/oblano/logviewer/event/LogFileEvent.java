package nl.oblano.logviewer.event;

import nl.oblano.event.BaseEvent;

/**
 * This event is fired if a log file is opened or closed.
 */
public class LogFileEvent extends BaseEvent {

    public enum LogFileState {

        /**
         * Only two states: a file was opened or a file was closed.
         */
        OPENED,
        CLOSED

    }

    private final LogFileState state;

    public LogFileEvent(final Object source, final LogFileState state) {
        super(source);
        this.state = state;
    }

    /**
     * Returns the state of the log file.
     *
     * @return the state of the log file
     */
    public LogFileState getState() {
        return state;
    }

    @Override
    public String toString() {
        // Uses the runtime simple class name, e.g. "LogFileEvent OPENED".
        return getClass().getSimpleName() + " " + state;
    }

}
