package nl.oblano.application.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.AppenderBase;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.oblano.system.Environment;

/**
 * An appender that appends events to the buffer.
 *
 */
public final class BufferAppender extends AppenderBase<ILoggingEvent> {

    /** Logger buffer. */
    private final LogBuffer delegate;
    /** Runs tasks. */
    private ExecutorService executor;
    /** Session id. */
    private final int sessionId;

    /**
     * Creates a new instance.
     *
     * @param context logger context
     * @param buffer logging buffer
     */
    public BufferAppender(final LoggerContext context, final LogBuffer buffer) {
        super();
        this.delegate = buffer;
        setName("buffer");
        setContext(context);
        this.executor = Executors.newSingleThreadExecutor();
        // Read once, so every entry from this appender carries the same session id.
        this.sessionId = Environment.getSessionId();
    }

    /**
     * Starts the appender, creating a new executor if the previous one was shut down.
     */
    @Override
    public synchronized void start() {
        if(executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        super.start();
    }

    /**
     * Stops the appender and shuts down the executor after the queued entries are added.
     */
    @Override
    public synchronized void stop() {
        super.stop();
        executor.shutdown();
    }

    /**
     * Logs the event.
     *
     * @param event logging event
     */
    @Override
    public void append(final ILoggingEvent event) {
        final LogEntry logEntry = new LogEntry();
        logEntry.setDate(new Date(event.getTimeStamp()));
        logEntry.setSessionId(sessionId);
        logEntry.setLevel(LogLevel.getLogLevelForCode(event.getLevel().toString()));
        // Element 0 is the frame that made the logging call. An empty caller-data array would
        // throw here.
        logEntry.setCaller(event.getCallerData()[0].toString());
        logEntry.setThreadName(event.getThreadName());
        logEntry.setMessage(event.getFormattedMessage());
        logEntry.setStackTrace(throwableToString(event.getThrowableProxy()));
        // A single-thread executor adds entries to the buffer in the order they were appended, off
        // the logging thread. All values are copied from the event beforehand, on the thread that
        // logged.
        executor.execute(new AppendTask(logEntry));
    }

    /**
     * Converts a throwable proxy to a string.
     *
     * @param throwableProxy throwable proxy
     * @return a string representation of the throwable proxy
     */
    private String throwableToString(final IThrowableProxy throwableProxy) {
        if(throwableProxy == null) {
            // No throwable gives an empty stack trace string, never null.
            return "";
        } else {
            return ThrowableProxyUtil.asString(throwableProxy);
        }
    }

    /**
     * A class which appends an event.
     */
    private class AppendTask implements Runnable {

        /** The event. */
        private final LogEntry entry;

        /**
         * Creates an instance.
         *
         * @param entry event
         */
        AppendTask(final LogEntry entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            delegate.add(entry);
        }

    }

}
