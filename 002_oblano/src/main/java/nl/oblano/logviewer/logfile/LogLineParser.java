/*
 * Turns tagged log lines into LogRecord objects: "[start]" opens a record, "[end]" or a null line
 * closes it, and "[date]", "[pid]", "[level]", "[location]", "[thread]", "[message]" and
 * "[exception]" lines fill its fields. parseLines is meant to be called with consecutive batches
 * of one file, because the record under construction and any unfinished message or exception block
 * carry over between calls in currentEntry and openBlock. Records completed in one call are sent
 * to the LogBuffer together in a single addRecords call. Lines outside a record are ignored.
 */
package nl.oblano.logviewer.logfile;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.logging.LogLevel;
import nl.oblano.application.logging.LogRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object which parses log lines.
 */
public class LogLineParser {

    /*----< Constants >----------------------------------------------------------------------------*/

    private static final Logger logger = LoggerFactory.getLogger(LogLineParser.class);

    /*----< Variables >----------------------------------------------------------------------------*/

    private final DateFormat dateFormat;
    /**
     * Set on every record so the buffer can later remove all records of this file.
     */
    private final File file;
    private final LogBuffer listener;

    /**
     * Null between entries; it survives across calls so an entry split over two batches keeps
     * being filled.
     */
    private LogRecord currentEntry;

    /**
     * The lines of a "[message]" or "[exception]" block that the last batch ended in; they are
     * parsed again in front of the next batch, so the block's lines there are added to it.
     */
    private final List<String> openBlock = new ArrayList<>();

    /*----< Constructor >--------------------------------------------------------------------------*/

    public LogLineParser(final File file, final LogBuffer listener) {
        // Comma before the milliseconds; SimpleDateFormat is not thread-safe, so this instance
        // must not be used by several threads at once.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
        this.file = file;
        this.listener = listener;
    }

    /*----< Methods >------------------------------------------------------------------------------*/

    public static boolean isValidLogStart(final String line) {
        // Static so the handler can check the first line before any parser exists.
        return line.startsWith("[start]");
    }

    public boolean isEntryStart(final String line) {
        return line.startsWith("[start]");
    }

    public boolean isEntryEnd(final String line) {
        return line.startsWith("[end]");
    }

    public void parseLines(final List<String> lines) {
        // Carried-over block lines are put in front of the new batch, then the list is cleared so
        // it can collect this call's open block.
        openBlock.addAll(lines);
        final String[] array = openBlock.toArray(new String[0]);
        openBlock.clear();
        final List<LogRecord> records = new ArrayList<>();
        String line;
        for (int i = 0; i < array.length; i++) {
            line = array[i];
            // A null line closes the current record just like "[end]".
            if (line == null) {
                if (currentEntry != null) {
                    records.add(currentEntry);
                    currentEntry = null;
                }
                continue;
            }
            // A failure on one line, such as a bad date or pid, is logged and only that line is
            // skipped; the field stays unset and parsing goes on.
            try {
                if (line.startsWith("[start]")) {
                    // A "[start]" without a preceding "[end]" still emits the earlier record.
                    if (currentEntry != null) {
                        records.add(currentEntry);
                    }
                    currentEntry = new LogRecord();
                    currentEntry.setFile(file);
                    continue;
                }
                if (line.startsWith("[end]")) {
                    if (currentEntry != null) {
                        records.add(currentEntry);
                        currentEntry = null;
                    }
                    continue;
                }
                if (currentEntry == null) {
                    continue;
                }
                if (line.startsWith("[date]")) {
                    currentEntry.setTimestamp(parseDate(line));
                    continue;
                }
                if (line.startsWith("[pid]")) {
                    currentEntry.setPid(parsePid(line));
                    continue;
                }
                if (line.startsWith("[level]")) {
                    currentEntry.setLevel(parseLevel(line));
                    continue;
                }
                if (line.startsWith("[location]")) {
                    currentEntry.setLocation(extractValue("[location]", line));
                    continue;
                }
                if (line.startsWith("[thread]")) {
                    currentEntry.setThread(extractValue("[thread]", line));
                    continue;
                }
                if (line.startsWith("[message]")) {
                    // A message followed directly by "[exception]" is one line; otherwise lines
                    // are joined with newlines up to the next "[exception]" or "[end]".
                    if (i + 1 < array.length && array[i + 1] != null
                            && array[i + 1].startsWith("[exception]")) {
                        currentEntry.setMessage(extractValue("[message]", line));
                    } else {
                        final StringBuilder sb = new StringBuilder(300);
                        final int first = i;
                        // The block includes the "[message]" line itself; for "[message]Hello",
                        // "world", "[end]" the message becomes "Hello\nworld" after the tag and
                        // trailing newline are stripped.
                        while (i < array.length) {
                            line = array[i];
                            if (line == null || line.startsWith("[exception]")
                                    || line.startsWith("[end]")) {
                                // Steps back so the loop increment lands on the "[exception]" or
                                // "[end]" line.
                                i--;
                                break;
                            }
                            sb.append(line).append('\n');
                            i++;
                        }
                        // The batch ended inside the block, so its lines are kept for the next
                        // call; the message set now is provisional and is overwritten when those
                        // lines are parsed again with what follows.
                        if (i == array.length) {
                            openBlock.addAll(Arrays.asList(array).subList(first, i));
                        }
                        currentEntry.setMessage(extractValue("[message]", sb.toString()));
                    }
                    continue;
                }
                if (line.startsWith("[exception]")) {
                    final StringBuilder sb = new StringBuilder(500);
                    final int first = i;
                    while (i < array.length) {
                        line = array[i];
                        if (line == null || line.startsWith("[end]")) {
                            // As with messages, stepping back makes the next loop pass handle the
                            // "[end]" line; at end of batch i equals the length and the outer loop
                            // ends.
                            i--;
                            break;
                        }
                        sb.append(line).append('\n');
                        i++;
                    }
                    // The exception is likewise provisional until the lines after this batch are
                    // seen.
                    if (i == array.length) {
                        openBlock.addAll(Arrays.asList(array).subList(first, i));
                    }
                    currentEntry.setException(extractValue("[exception]", sb.toString()));
                }
            } catch (Exception e) {
                line = line.replace("[", "|");
                logger.error("Failed to parse log line: " + line, e);
            }
        }
        // Nothing is sent when no record was completed, for example when the whole batch falls
        // inside one entry.
        if (!records.isEmpty()) {
            listener.addRecords(records);
        }
    }

    private Date parseDate(final String line) throws ParseException {
        return dateFormat.parse(extractValue("[date]", line));
    }

    /**
     * An empty value gives -1; a value that is not a number throws NumberFormatException, which
     * parseLines catches and logs.
     */
    private static int parsePid(final String line) {
        final String pid = extractValue("[pid]", line);
        if (pid != null && pid.length() > 0) {
            return Integer.parseInt(pid);
        }
        return -1;
    }

    private static LogLevel parseLevel(final String line) {
        // Which codes map to which level is left to LogLevel.
        return LogLevel.getLogLevelForCode(extractValue("[level]", line));
    }

    /**
     * The value is everything after the tag, so "[pid]42" gives "42"; trailing newlines from
     * joined blocks are removed, but leading spaces stay.
     */
    private static String extractValue(final String key, final String line) {
        String value = line.substring(key.length());
        while (value.endsWith("\n")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

}
