package nl.oblano.application.logging;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;

/**
 * Buffer to collect the records of a log file.
 */
public class LogBuffer extends EventSource
{

    /**
     * Kept in time order with the oldest first, so trimming drops the oldest. Mutations lock on
     * this list.
     */
    private final List<LogRecord> entries;

    private int maxSize;


    /**
     * Creates an empty buffer.
     */
    public LogBuffer(final int maxSize)
    {
        this.maxSize = maxSize;
        entries = new ArrayList<>();
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    public void setMaxSize(final int maxSize)
    {
        // Lowering the maximum drops the oldest records at once.
        synchronized(entries)
        {
            this.maxSize = maxSize;
            trimToMaxSize();
        }
        // Posted like the other removals, so a view drops the trimmed records at once.
        if(entries.isEmpty())
            post(new ChangeEvent(this, ChangeEvent.ChangeType.CLEARED));
        else
            post(new ChangeEvent(this, ChangeEvent.ChangeType.REMOVED));
    }

    /**
     * Adds a single log record to this buffer.
     *
     * @param record    the log record to add
     */
    public void addRecord(final LogRecord record)
    {
        List<LogRecord> list = new ArrayList<>();
        list.add(record);
        addRecords(list);
    }

    /**
     * Adds log records to the buffer.
     *
     * @param records   the log records to add
     */
    public void addRecords(final List<LogRecord> records)
    {
        synchronized(entries)
        {
            // A re-sort is needed only when the first new record is older than the current last
            // one. The order within the batch itself is not checked. records must not be empty,
            // because get(0) would throw.
            boolean sorted = !entries.isEmpty() && entries.get(entries.size() - 1).compareByTime(records.get(0)) > 0;
            entries.addAll(records);
            if(sorted)
                entries.sort(null);
            // Trimming happens after sorting, so the records removed are the oldest by time and
            // not simply the earliest added.
            trimToMaxSize();
        }
        // The event is fired outside the lock, so listeners may read or change the buffer.
        post(new ChangeEvent(this, ChangeEvent.ChangeType.ADDED));
    }

    /**
     * Removes log records from the buffer.
     *
     * @param records   the log records to remove
     */
    public void removeRecords(final List<LogRecord> records)
    {
        synchronized(entries)
        {
            for(LogRecord record : records)
                entries.remove(record);
        }
        if(entries.isEmpty())
            post(new ChangeEvent(this, ChangeEvent.ChangeType.CLEARED));
        else
            post(new ChangeEvent(this, ChangeEvent.ChangeType.REMOVED));
    }

    /**
     * Removes log records that belong to a given source file.
     *
     * @param file  the source file
     */
    public void removeRecordsForFile(final File file)
    {
        synchronized(entries)
        {
            // Iterating backwards keeps indices valid while removing.
            for(int i = entries.size() - 1; i >= 0; i--)
                if(entries.get(i).getFile().equals(file))
                    entries.remove(i);
        }
        if(entries.isEmpty())
            post(new ChangeEvent(this, ChangeEvent.ChangeType.CLEARED));
        else
            post(new ChangeEvent(this, ChangeEvent.ChangeType.REMOVED));
    }

    /**
     * Returns the log records in the buffer.
     *
     * @return the log records
     */
    public List<LogRecord> getRecords()
    {
        // This is the live list, not a copy. Callers see later changes and should synchronize on
        // it while iterating.
        return entries;
    }

    /**
     * Clears the buffer.
     */
    public void clear()
    {
        synchronized(entries)
        {
            entries.clear();
        }
        post(new ChangeEvent(this, ChangeEvent.ChangeType.CLEARED));
    }

    @Override
    public synchronized void register(final EventListener listener)
    {
        if(listener == null)
            throw new IllegalArgumentException("EventListener is null");
        if(isRegistered(listener))
            return;
        super.register(listener);
        // A new listener gets an immediate CLEARED or LOADED event, so it can initialise from the
        // current content. A listener that was already registered gets no event.
        if(entries.isEmpty())
            listener.handleEvent(new ChangeEvent(this, ChangeEvent.ChangeType.CLEARED));
        else
            listener.handleEvent(new ChangeEvent(this, ChangeEvent.ChangeType.LOADED));
    }

    /**
     * Trims the buffer to the maximum size.
     */
    private void trimToMaxSize()
    {
        if(entries.size() > maxSize)
            synchronized(entries)
            {
                // Example: 105 entries with a maximum of 100 removes indices 0..4. A maximum of 0
                // empties the buffer.
                int nrToBeRemoved = entries.size() - maxSize;
                if(nrToBeRemoved > 1)
                    entries.subList(0, nrToBeRemoved).clear();
                else
                    entries.remove(0);
            }
    }


    /**
     * Change event of the log buffer.
     */
    public static class ChangeEvent extends EventObject
    {

        private final ChangeType type;

        /**
         * Types of change events.
         */
        public enum ChangeType {

            ADDED,
            REMOVED,
            LOADED,
            CLEARED,
        }

        /**
         * Creates a change event.
         *
         * @param source    the source of the event
         * @param type      the type of the change event
         */
        public ChangeEvent(final LogBuffer source, final ChangeType type)
        {
            super(source);
            this.type = type;
        }

        /**
         * Returns the type of the change.
         * @return the type of the change.
         */
        public ChangeType getType()
        {
            return type;
        }

        @Override
        public String toString()
        {
            return getClass().getSimpleName() + " " + type;
        }

    }

}
