/*
 * Writes each log event to a UTF-8 file as a block of lines, with each field after a bracketed tag
 * between [start] and [end]. When the file passes 3MB it rolls over, and at most three numbered
 * archives are kept.
 */
package nl.oblano.application.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.nio.charset.StandardCharsets;

import nl.oblano.util.Platform;

/**
 * Appender that writes the log output to a rolling file.
 */
public class FileLogAppender extends RollingFileAppender<ILoggingEvent> {

    /**
     * Constructor.
     */
    public FileLogAppender(final LoggerContext context, final String logFileName, final String logFilePattern)
    {
        super();
        setName("file");
        setContext(context);

        String pattern =
                "[start]%n" +
                "[date]%date%n" +
                "[pid]${pid}%n" +
                "[level]%level%n" +
                "[thread]%thread%n" +
                "[location]%class.%method\\(%file:%line\\)%n" +
                "[message]%msg%n" +
                "[exception]%xException%n" +
                "[end]%n";
        // The placeholder is swapped for this process id before the encoder parses the pattern, so
        // every block carries that fixed number.
        pattern = pattern.replace("${pid}", String.valueOf(Platform.getProcessId()));

        PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setContext(context);
        ple.setPattern(pattern);
        ple.setCharset(StandardCharsets.UTF_8);
        ple.start();
        setEncoder(ple);

        setFile(logFileName);

        FixedWindowRollingPolicy rfp = new FixedWindowRollingPolicy();
        rfp.setContext(context);
        // The parent link lets the policy find the active file it has to rename.
        rfp.setParent(this);
        // With a pattern of app.%i.log and window 1..3, a rollover renames app.2.log to app.3.log
        // and app.1.log to app.2.log, then moves app.log to app.1.log, and the previous app.3.log
        // is dropped.
        rfp.setFileNamePattern(logFilePattern);
        rfp.setMinIndex(1);
        rfp.setMaxIndex(3);
        rfp.start();
        setRollingPolicy(rfp);

        SizeBasedTriggeringPolicy<ILoggingEvent> tp = new SizeBasedTriggeringPolicy<>();
        tp.setContext(context);
        tp.setMaxFileSize(FileSize.valueOf("3MB"));
        tp.start();
        setTriggeringPolicy(tp);
    }

}
