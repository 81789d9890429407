package nl.oblano.application.logging;

/**
 * The levels of log records.
 */
public enum LogLevel {

    ERROR("Error", "ERROR"),
    WARNING("Warning", "WARN"),
    INFORMATION("Information", "INFO"),
    DEBUG("Debug", "DEBUG"),
    TRACE("Trace", "TRACE");

    /**
     * The identifier, used in setting keys and action names.
     */
    private final String id;

    /**
     * The code of the level as written by the logging framework.
     */
    private final String code;

    LogLevel(final String id, final String code) {
        this.id = id;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the level for the given code, for example "WARN" gives WARNING.
     *
     * @param code the level name as written by the logging framework
     * @return the level or {@code null} when the code is unknown
     */
    public static LogLevel getLogLevelForCode(final String code) {
        for (final LogLevel level: values()) {
            if (level.code.equalsIgnoreCase(code)) {
                return level;
            }
        }
        return null;
    }

}
