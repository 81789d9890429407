/*
 * Sets up the console appender with a short pattern that prints time, level and message, for
 * example "14:03:07.125 INFO  started". On Windows it encodes the output as IBM437.
 */
package nl.oblano.application.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;

import java.nio.charset.Charset;

import nl.oblano.util.Platform;

/**
 * Appender that writes the log output to the console.
 */
public class ConsoleLogAppender extends ConsoleAppender<ILoggingEvent>
{

    /**
     * Constructor.
     */
    public ConsoleLogAppender(final LoggerContext context)
    {
        super();

        setName("console");
        setContext(context);

        PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setContext(context);
        ple.setPattern("%d{HH:mm:ss.SSS} %-5level %msg%n");

        // On Windows, encode the console output in IBM437
        if(Platform.isWindows())
        {
            Charset charset = Charset.forName("IBM437");
            if(charset != null)
                ple.setCharset(charset);
        }

        // The encoder is started before it is handed to the appender, so it is ready when output
        // begins.
        ple.start();

        setEncoder(ple);
    }

}
