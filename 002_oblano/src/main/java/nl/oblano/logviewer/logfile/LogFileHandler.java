/*
 * Reads one log file on its own daemon thread and hands batches of lines to a LogLineParser, which
 * turns them into records for the LogBuffer. The constructor fails fast when the file is empty or
 * its first line lacks the "[start]" marker, so a bad file is rejected before any thread starts.
 * run first reads the whole file in batches, then, unless the name marks a rotated file, polls for
 * appended lines like a tail and reopens the file when it shrinks. When reading of a followed file
 * ends, that file's records are removed from the buffer again.
 */
package nl.oblano.logviewer.logfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.logging.LogBuffer;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable object which reads a log file and sends the log entries to a log buffer.
 */
public class LogFileHandler extends Thread {

    /*----< Constants >----------------------------------------------------------------------------*/

    private static final Logger logger = LoggerFactory.getLogger(LogFileHandler.class);

    /*----< Variables >----------------------------------------------------------------------------*/

    private final File file;
    private final LogBuffer listener;
    private final LogLineParser parser;

    /*----< Constructor >--------------------------------------------------------------------------*/

    public LogFileHandler(final File file, final LogBuffer listener)
            throws AppException {
        this.file = file;
        this.listener = listener;
        setName("Log File Handler for " + file);
        setDaemon(true);
        try {
            // Only the first line is read here; an IOException from it is wrapped below in an
            // AppException that names the file.
            List<String> firstLines = FileUtils.readFirstLines(file, 1, StandardCharsets.UTF_8);
            if (firstLines.isEmpty()) {
                throw new AppException(new MessageKey("Msg|FileIsEmpty", file));
            }
            if (!LogLineParser.isValidLogStart(firstLines.get(0))) {
                throw new AppException(new MessageKey("Msg|NotALogFile", file));
            }
            // The parser is created only after validation, so a constructed handler always has
            // one.
            this.parser = new LogLineParser(file, listener);
        } catch (IOException e) {
            throw new AppException(new MessageKey("Msg|FailedToHandleLogFile", file), e);
        }
    }

    /*----< Methods >------------------------------------------------------------------------------*/

    public File getFile() {
        return file;
    }

    /**
     * Reads the log file and sends the log entries to the listener.
     */
    @Override
    public void run() {
        if (logger.isDebugEnabled()) {
            logger.debug(getName() + " started");
        }
        // Rotated names such as "app.1.log" or "app.log.1" match, so follow is false and the
        // thread stops at end of file; a name like "app.log" is followed.
        boolean follow = !file.getName().matches("(.*\\.[0-9]+\\.log)|(.*\\.log.[0-9]+)");
        BufferedReader reader = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Opening log file " + file);
            }
            reader = openReader(file);
            final List<String> lines = new ArrayList<>();
            String line;
            while (!isInterrupted()) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
                // A batch is only cut at a "[start]" line once it holds more than 5000 lines, so
                // it ends just before a new entry and the start line opens the next batch.
                if (lines.size() > 5000 && parser.isEntryStart(line)) {
                    parser.parseLines(lines);
                    lines.clear();
                }
                lines.add(line);
            }
            // The length after the first full read is the baseline used below to detect
            // truncation.
            long lastLength = file.length();
            if (!lines.isEmpty()) {
                parser.parseLines(lines);
            }
            lines.clear();
            // In follow mode lines are parsed each time an "[end]" line arrives, so a record
            // reaches the buffer as soon as it is complete.
            while (follow && !isInterrupted()) {
                line = reader.readLine();
                if (line != null) {
                    lines.add(line);
                    if (parser.isEntryEnd(line)) {
                        parser.parseLines(lines);
                        lines.clear();
                    }
                    if (file.length() > lastLength) {
                        lastLength = file.length();
                    }
                } else if (file.length() < lastLength) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Reopening log file " + file);
                    }
                    lastLength = file.length();
                    try {
                        reader.close();
                    } catch (Exception e) {
                        // No action required
                    }
                    reader = openReader(file);
                } else {
                    try {
                        // Nothing new yet, so the file is polled every 200 ms; an interrupt during
                        // the sleep ends following.
                        sleep(200);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends reading; the reader is still closed and the listener still notified
            // below.
            logger.error(null, e);
        }
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            // No action required
        }
        // Only followed files have their records dropped; records of a rotated file stay in the
        // buffer.
        if (follow) {
            notifyListener();
        }
        if (logger.isDebugEnabled()) {
            logger.debug(getName() + " stopped");
        }
    }

    /**
     * Removes from the buffer every record the parser tagged with this handler's file.
     */
    public void notifyListener() {
        listener.removeRecordsForFile(file);
    }

    /*----< Helper methods >-----------------------------------------------------------------------*/

    private static BufferedReader openReader(final File file) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

}
