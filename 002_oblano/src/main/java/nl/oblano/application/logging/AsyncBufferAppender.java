/*
 * Turns each logback event into a LogRecord on the logging thread, then hands it to a single
 * worker thread that adds it to the LogBuffer, so the caller does not wait on the buffer's lock or
 * its listeners. The executor is created in the constructor and is replaced in start if an earlier
 * stop shut it down, so the appender can be stopped and started again. Because one worker runs
 * every task in turn, records reach the buffer in the order append was called.
 */
package nl.oblano.application.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.AppenderBase;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.oblano.util.Platform;

/**
 * Appender that writes the log output to a buffer.
 */
public final class AsyncBufferAppender extends AppenderBase<ILoggingEvent>
{

    private final LogBuffer buffer;
    /**
     * Volatile because start may swap in a new executor while logging threads read it in append.
     */
    private volatile ExecutorService executor;
    private final int processId;
    
    
    /**
     * Constructor.
     * 
     * @param context       the context
     * @param buffer        the buffer to store the log output
     */
    public AsyncBufferAppender(final LoggerContext context, 
                               final LogBuffer buffer)
    {
        super();
        this.buffer = buffer;
        setName("buffer");
        setContext(context);
        executor = Executors.newSingleThreadExecutor();
        // Read once here and stamped on every record this appender creates.
        processId = Platform.getProcessId();
    }

    @Override
    public synchronized void start()
    {
        // A shut-down executor rejects new tasks, so a restart after stop needs a fresh one.
        if(executor.isShutdown())
            executor = Executors.newSingleThreadExecutor();
        super.start();
    }

    @Override
    public synchronized void stop()
    {
        super.stop();
        // Records already queued are still written before the worker thread ends.
        executor.shutdown();
    }

    @Override
    public void append(ILoggingEvent event)
    {
        LogRecord record = new LogRecord();
        record.setTimestamp(new Date(event.getTimeStamp()));
        record.setPid(processId);
        // The level name, such as INFO, is passed as text to the LogLevel lookup.
        record.setLevel(LogLevel.getLogLevelForCode(event.getLevel().toString()));
        // Frame 0 is the method that made the log call; its text has the form
        // class.method(file:line).
        record.setLocation(event.getCallerData()[0].toString());
        record.setThread(event.getThreadName());
        record.setMessage(event.getFormattedMessage());
        record.setException(stackTraceOf(event.getThrowableProxy()));
        executor.execute(new LogWriteTask(record));
    }

    private String stackTraceOf(IThrowableProxy throwableProxy)
    {
        // No throwable gives an empty string, matching the empty default LogRecord keeps for
        // exception.
        if(throwableProxy == null)
            return "";
        return ThrowableProxyUtil.asString(throwableProxy);
    }

    private class LogWriteTask implements Runnable
    {

        private final LogRecord record;

        LogWriteTask(final LogRecord record)
        {
            this.record = record;
        }

        @Override
        public void run()
        {
            buffer.addRecord(record);
        }

    }

}
