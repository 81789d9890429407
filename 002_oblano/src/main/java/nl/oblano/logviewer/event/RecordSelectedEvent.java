package nl.oblano.logviewer.event;

import java.util.EventObject;

import nl.oblano.application.logging.LogRecord;

/**
 * This event is sent if a record is selected.
 */
public class RecordSelectedEvent extends EventObject {

    private final LogRecord record;

    public RecordSelectedEvent(final Object source, final LogRecord record) {
        super(source);
        this.record = record;
    }

    /**
     * Returns the selected record.
     *
     * @return the selected record
     */
    public LogRecord getRecord() {
        return record;
    }

    @Override
    public String toString() {
        // The record's string form follows the prefix; a null record prints as "null".
        return "Record selected: " + record;
    }

}
