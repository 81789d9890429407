/*
 * Keeps the list of log levels whose records should be shown, and `accepts` tests a record's level
 * for membership. The getter and setter copy the list, so a caller cannot change the filter
 * afterwards through a list it passed in or got back.
 */
package nl.oblano.logviewer.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.oblano.application.logging.LogLevel;
import nl.oblano.application.logging.LogRecord;

/**
 * This class represents a filter on log level.
 */

public class LogLevelFilter {

    private List<LogLevel> levels;

    public LogLevelFilter() {
        // By default the list holds every `LogLevel` constant, so all records pass until
        // `setLevels` narrows the list.
        levels = Arrays.asList(LogLevel.class.getEnumConstants());
    }

    public List<LogLevel> getLevels() {
        return new ArrayList<>(levels);
    }

    public void setLevels(final List<LogLevel> levels) {
        this.levels = new ArrayList<>(levels);
    }

    public boolean accepts(final LogRecord logRecord) {
        // An empty level list rejects every record.
        return levels.contains(logRecord.getLevel());
    }
}
