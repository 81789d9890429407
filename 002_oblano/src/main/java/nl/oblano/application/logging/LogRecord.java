/*
 * Holds one log entry as plain mutable fields. The string setters turn null into an empty string,
 * so the message, exception, location and thread getters never return null. Records are ordered
 * only by timestamp, and a missing timestamp sorts before any set one. compareTo delegates to that
 * order, which LogBuffer uses when it calls sort(null).
 */
package nl.oblano.application.logging;

import java.io.File;
import java.util.Date;

/**
 * Class that represents a log record.
 */
public class LogRecord implements Comparable
{

    /**
     * Stays null unless setFile is called; the appender in this package never sets it.
     */
    private File file;
    private Date timestamp;
    /**
     * -1 marks a record whose process id was never set.
     */
    private int pid = -1;
    private LogLevel level;
    private String message = "";
    private String exception = "";
    private String location = "";
    private String thread = "";

    /**
     * Constructor.
     */
    public LogRecord()
    {
        super();
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(final File file)
    {
        this.file = file;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(final Date timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getPid()
    {
        return pid;
    }

    public void setPid(final int pid)
    {
        this.pid = pid;
    }

    public LogLevel getLevel()
    {
        return level;
    }

    public void setLevel(LogLevel level)
    {
        this.level = level;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(final String message)
    {
        if(message == null)
            this.message = "";
        else
            this.message = message;
    }

    public String getException()
    {
        return exception;
    }

    public void setException(final String exception)
    {
        if(exception == null)
            this.exception = "";
        else
            this.exception = exception;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(final String location)
    {
        if(location == null)
            this.location = "";
        else
            this.location = location;
    }

    public String getThread()
    {
        return thread;
    }

    public void setThread(final String thread)
    {
        if(thread == null)
            this.thread = "";
        else
            this.thread = thread;
    }

    public int compareByTime(final LogRecord logRecord)
    {
        if(timestamp != null && logRecord.timestamp != null)
        {
            // The sign of the difference is returned instead of casting it to int, which could
            // overflow; 1000 versus 1500 gives -500, so the result is -1.
            long diff = timestamp.getTime() - logRecord.timestamp.getTime();
            if(diff < 0L)
                return -1;
            if(diff > 0L)
                return 1;
            return 0;
        }
        // Only this record has a timestamp, so it sorts after the other.
        if(timestamp != null)
            return 1;
        if(logRecord.timestamp != null)
            return -1;
        return 0;
    }

    @Override
    public String toString()
    {
        // Level and message are joined by two spaces, for example "INFO  started".
        return level + "  " + message;
    }

    @Override
    public int compareTo(final Object o)
    {
        // Throws ClassCastException if o is not a LogRecord.
        return compareByTime((LogRecord) o);
    }

}
