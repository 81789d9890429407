/*
 * Defines the columns of the log tables as shared static constants. Each constant pairs a key, a
 * title message key and a value class, and `getValue` maps it to one accessor of `LogRecord`. Four
 * fixed arrays pick column sets: the "visible" sets leave out PID and THROWN, and the "no file"
 * sets leave out FILE. The constants are static singletons, so settings or visibility set on them
 * are seen by every table that uses them.
 */
package nl.oblano.logviewer.view;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.oblano.application.logging.LogLevel;
import nl.oblano.application.logging.LogRecord;
import nl.oblano.application.table.ColumnDefinition;

/**
 * This class represents a column of the log table.
 */

public class LogField extends ColumnDefinition<LogRecord> {

    public final static LogField FILE = new LogField("File", "Field|LogFile", File.class, false);
    /**
     * DATE and MESSAGE use the five-argument constructor, which also sets an initial width of 200
     * and 900.
     */
    public final static LogField DATE = new LogField("Date", "Field|Date", Date.class, true, 200);
    public final static LogField PID = new LogField("PID", "Field|Pid", Integer.class, false);
    public final static LogField LEVEL = new LogField("Level", "Field|LogLevel", LogLevel.class, true);
    public final static LogField MESSAGE = new LogField("Message", "Field|Message", String.class, true, 900);
    public final static LogField LOCATION = new LogField("Location", "Field|FileLocation", String.class, false);
    public final static LogField THREAD = new LogField("Thread", "Field|Thread", String.class, false);
    public final static LogField THROWN = new LogField("Thrown", "Field|Thrown", String.class, false);

    private final static LogField[] visibleFieldsWithFile = {
            FILE, DATE, LEVEL, MESSAGE, LOCATION, THREAD
    };

    private final static LogField[] allFieldsWithFile = {
            FILE, DATE, PID, LEVEL, MESSAGE, LOCATION, THREAD, THROWN
    };

    private final static LogField[] visibleFieldsNoFile = {
            DATE, LEVEL, MESSAGE, LOCATION, THREAD
    };

    private final static LogField[] allFieldsNoFile = {
            DATE, PID, LEVEL, MESSAGE, LOCATION, THREAD, THROWN
    };

    protected LogField(final String key, final String titleKey, final Class<?> valueClass, final boolean enabled) {
        super(key, titleKey, valueClass, enabled);
        // Whatever flag is passed, the keys "Date" and "Message" end up with `setEnabled(false)`.
        // So DATE and MESSAGE are disabled even though they are declared with true.
        if(key.equals("Date") || key.equals("Message")) {
            setEnabled(false);
        }
    }

    protected LogField(final String key, final String titleKey, final Class<?> valueClass, final boolean essential, final int width) {
        this(key, titleKey, valueClass, essential);
        // The width is applied to the settings object after the base constructor, which means a
        // later `setSettings` call replaces it.
        getSettings().setWidth(width);
    }

    @Override
    public Object getValue(final LogRecord source) {
        // Dispatch is by identity against the constants, so any other `LogField` instance yields
        // null for every record.
        if(this == FILE) {
            return source.getFile();
        }
        else if(this == DATE) {
            return source.getTimestamp();
        }
        else if(this == PID) {
            return source.getPid();
        }
        else if(this == LEVEL) {
            return source.getLevel();
        }
        else if(this == MESSAGE) {
            return source.getMessage();
        }
        else if(this == THROWN) {
            return source.getException();
        }
        else if(this == LOCATION) {
            return source.getLocation();
        }
        else if(this == THREAD) {
            return source.getThread();
        }
        else {
            return null;
        }
    }

    /**
     * The root window passes true and gets the lists that include FILE. The lists are fixed-size
     * views over the shared static arrays.
     */
    public static List<LogField> getVisibleFields(final boolean fileMode) {
        if(fileMode) {
            return Arrays.asList(visibleFieldsWithFile);
        }
        else {
            return Arrays.asList(visibleFieldsNoFile);
        }
    }

    public static List<LogField> getAllFields(final boolean fileMode) {
        if(fileMode) {
            return Arrays.asList(allFieldsWithFile);
        }
        else {
            return Arrays.asList(allFieldsNoFile);
        }
    }

}
