package nl.oblano.application.logging;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.spi.FilterReply;

import nl.oblano.util.AppRegistry;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Class that installs the logging framework.
 */
public final class LoggingSetup
{

    // ------------
    // --- Init ---
    // ------------

    /**
     * Initializes the logging framework.
     *
     * @param logFileName   the base name of the log file
     * @param logBuffer     the buffer that contains the log records
     */
    public static void installLogging(final String logFileName, final LogBuffer logBuffer)
    {
        // Existing java.util.logging root handlers are removed first, so records bridged into
        // SLF4J are not also printed by them.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();

        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset discards any configuration loaded automatically, so only the three appenders below
        // are active.
        context.reset();

        // Example: directory C:\logs and name app give C:/logs/app.log, with rolled files
        // C:/logs/app.1.log to app.3.log.
        String logPath = (AppRegistry.getLogDirectory().getPath() + "/" + logFileName).replace("\\", "/");
        String logFile = logPath + ".log";
        String logPattern = logPath + ".%i.log";

        ConsoleLogAppender consoleLogAppender = new ConsoleLogAppender(context);
        consoleLogAppender.start();

        FileLogAppender fileLogAppender = new FileLogAppender(context, logFile, logPattern);
        fileLogAppender.start();

        AsyncBufferAppender bufferAppender = new AsyncBufferAppender(context, logBuffer);
        bufferAppender.start();

        Logger logger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // The root logger is at INFO, so debug output stays off until a level is lowered
        // explicitly.
        logger.setLevel(ch.qos.logback.classic.Level.valueOf("INFO"));
        logger.addAppender(consoleLogAppender);
        logger.addAppender(fileLogAppender);
        logger.addAppender(bufferAppender);
    }

    // ----------------------
    // --- Set Log Levels ---
    // ----------------------

    /**
     * Adds a filter for the package prefix logger with the log level.
     *
     * @param loggerPrefix  the filter applies to all classes that start with this prefix
     * @param level         filters all events that have a lower level
     */
    public static void addPrefixFilter(final String loggerPrefix, final org.slf4j.event.Level level)
    {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        LevelFilter filter
                = new LevelFilter(loggerPrefix, ch.qos.logback.classic.Level.fromLocationAwareLoggerInteger(level.toInt()));
        filter.setName(loggerPrefix);
        filter.setContext(context);
        filter.start();
        // Turbo filters run before a logger's own level check. DENY drops the event even where the
        // logger's level would allow it. The prefix is matched with startsWith, so "a.b" also
        // matches "a.bc".
        context.addTurboFilter(filter);
    }

    /**
     * Changes the log level for a class.
     *
     * @param clazz the class
     * @param level the log level
     */
    public static void setClassLogLevel(final Class<?> clazz, final org.slf4j.event.Level level)
    {
        org.slf4j.Logger logger = LoggerFactory.getLogger(clazz);
        if(logger != null)
            setLogLevel(logger, level);
    }

    /**
     * Sets the log level for a logger.
     *
     * @param logger    the logger
     * @param level     the log level
     */
    public static void setLogLevel(final org.slf4j.Logger logger, final org.slf4j.event.Level level)
    {
        // Loggers that are not logback loggers are left unchanged.
        if(logger instanceof ch.qos.logback.classic.Logger)
        {
            ch.qos.logback.classic.Level newLevel;
            // A null level makes the logger inherit its level from its parent.
            if(level == null)
                newLevel = null;
            else
                newLevel = ch.qos.logback.classic.Level.fromLocationAwareLoggerInteger(level.toInt());
            ((ch.qos.logback.classic.Logger) logger).setLevel(newLevel);
        }
    }

    // ----------------------------
    // --- Level Filter Subclass ---
    // ----------------------------

    private static class LevelFilter extends TurboFilter
    {

        private final String loggerPrefix;
        private final int level;

        LevelFilter(final String loggerPrefix, final ch.qos.logback.classic.Level level)
        {
            super();
            this.loggerPrefix = loggerPrefix;
            this.level = level.toInt();
        }

        @Override
        public FilterReply decide(final Marker marker,
                                  final ch.qos.logback.classic.Logger logger,
                                  final ch.qos.logback.classic.Level level,
                                  final String format,
                                  final Object[] params,
                                  final Throwable t)
        {
            // Events from other loggers, and events at or above the level, get NEUTRAL, so the
            // normal level check still decides.
            if(logger.getName().startsWith(loggerPrefix) && level.toInt() < this.level)
                return FilterReply.DENY;
            return FilterReply.NEUTRAL;
        }
    }

}
