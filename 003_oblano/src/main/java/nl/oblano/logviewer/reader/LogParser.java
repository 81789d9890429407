package nl.oblano.logviewer.reader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.oblano.application.logging.LogEntry;
import nl.oblano.application.logging.LogEntryStore;
import nl.oblano.application.logging.LogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class parses log files.
 */
public class LogParser {

  private static final Logger log = LoggerFactory.getLogger(LogParser.class);

  private final File file;
  private final LogEntryStore sink;
  private final SimpleDateFormat dateFormat;
  /**
   * The entry being built. It is kept between calls, so an entry cut off at the end of one batch
   * is completed by the next batch.
   */
  private LogEntry entry;
  /**
   * The lines of a "[message]" or "[exception]" block that the last batch ended in. They are
   * parsed again in front of the next batch, so the block's lines there are added to it.
   */
  private final List<String> openBlock = new ArrayList<>();

  /**
   * Creates a new parser instance.
   * @param file the file to parse
   * @param sink the place to store the parsed log file
   */
  public LogParser(final File file, final LogEntryStore sink) {
    this.file = file;
    this.sink = sink;
    // Expects dates such as "2020-01-31 13:45:07,123".
    this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
  }

  /**
   * Checks for a valid header. That is, if the first line
   * starts a log entry.
   * @param headerLine the line to check
   * @return true when the header is valid
   */
  public static boolean isValidHeader(final String headerLine) {
    return headerLine.startsWith("[start]");
  }

  /**
   * Returns true when the line denotes the start of a log entry.
   * @param line the line to check
   * @return true when the line denotes the start of a log entry
   */
  public boolean isEntryStart(final String line) {
    return line.startsWith("[start]");
  }

  /**
   * Returns true is the line denotes the end of a log entry.
   * @param line the line to check
   * @return true is the line denotes the end of a log entry
   */
  public boolean isEntryEnd(final String line) {
    return line.startsWith("[end]");
  }

  /**
   * Processes the given list of lines. Makes a call to the sink to add
   * the completed entries. May process multiple entries.
   * @param entryLines the lines to parse
   */
  public void parseLines(final List<String> entryLines) {
    openBlock.addAll(entryLines);
    final String[] ll = openBlock.toArray(new String[0]);
    openBlock.clear();
    final List<LogEntry> finishedEntries = new ArrayList<>();
    for(int i = 0; i < ll.length; i++) {
      String line = ll[i];
      // A null line closes the open entry without needing an "[end]" line.
      if(line == null) {
        if(entry != null) {
          finishedEntries.add(entry);
          entry = null;
        }
      } else {
        try {
          if(line.startsWith("[start]")) {
            // A new "[start]" while an entry is still open finishes the previous entry.
            if(entry != null) {
              finishedEntries.add(entry);
            }
            entry = new LogEntry();
            entry.setFile(file);
          } else if(line.startsWith("[end]")) {
            if(entry != null) {
              finishedEntries.add(entry);
              entry = null;
            }
          } else {
            // Lines outside a "[start]"/"[end]" pair are ignored.
            if(entry != null) {
              if(line.startsWith("[date]")) {
                entry.setDate(parseDate(line));
              } else if(line.startsWith("[pid]")) {
                entry.setPid(parsePid(line));
              } else if(line.startsWith("[level]")) {
                entry.setLevel(parseLevel(line));
              } else if(line.startsWith("[location]")) {
                entry.setLocation(stripPrefix("[location]", line));
              } else if(line.startsWith("[thread]")) {
                entry.setThread(stripPrefix("[thread]", line));
              } else if(line.startsWith("[message]")) {
                if(i + 1 < ll.length && ll[i + 1].startsWith("[exception]")) {
                  entry.setMessage(stripPrefix("[message]", line));
                } else {
                  // Multi-line message: collect lines up to the exception or end line
                  final StringBuilder sb = new StringBuilder(300);
                  final int first = i;
                  // Collects the "[message]" line and its continuation lines. i is decremented at
                  // the "[exception]" or "[end]" line, so the outer loop handles that line next.
                  for(; i < ll.length; i++) {
                    line = ll[i];
                    if(line.startsWith("[exception]") || line.startsWith("[end]")) {
                      i--;
                      break;
                    }
                    sb.append(line);
                    sb.append('\n');
                  }
                  if(i == ll.length) {
                    openBlock.addAll(Arrays.asList(ll).subList(first, i));
                  }
                  entry.setMessage(stripPrefix("[message]", sb.toString()));
                }
              } else if(line.startsWith("[exception]")) {
                final StringBuilder sb = new StringBuilder(500);
                final int first = i;
                // Collects everything up to "[end]". i is decremented there, so the outer loop
                // handles "[end]" and closes the entry.
                for(; i < ll.length; i++) {
                  line = ll[i];
                  if(line.startsWith("[end]")) {
                    i--;
                    break;
                  }
                  sb.append(line);
                  sb.append('\n');
                }
                if(i == ll.length) {
                  openBlock.addAll(Arrays.asList(ll).subList(first, i));
                }
                entry.setException(stripPrefix("[exception]", sb.toString()));
              }
            }
          }
        } catch(final Exception ex) {
          // Brackets are replaced so the logged text carries no tag such as "[start]".
          final String text = String.valueOf(line).replace("[", "|");
          log.error("Failed to parse log line: " + text, ex);
        }
      }
    }

    // Add new entries
    if(!finishedEntries.isEmpty()) {
      sink.addEntries(finishedEntries);
    }
  }

  /**
   * Parses the date portion of a log line.
   * @param line the log line
   * @return the date
   */
  private Date parseDate(final String line) throws ParseException {
    return dateFormat.parse(stripPrefix("[date]", line));
  }

  /**
   * Parses the pid portion of a log line.
   * @param line the log line
   * @return the pid
   */
  private static int parsePid(final String line) {
    // Example: "[pid]42" gives 42, and "[pid]" gives -1. Text that is not a number throws
    // NumberFormatException, which parseLines catches and logs.
    final String pid = stripPrefix("[pid]", line);
    if(pid != null && pid.length() > 0) {
      return Integer.parseInt(pid);
    } else {
      return -1;
    }
  }

  /**
   * Parses the level portion of the given line.
   * @param line the log line
   * @return the level
   */
  private static LogLevel parseLevel(final String line) {
    return LogLevel.getLogLevelForCode(stripPrefix("[level]", line));
  }

  /**
   * Strips the prefix and ending newlines from the line.
   * @param prefix the prefix to be removed
   * @param line   the source line
   * @return the value
   */
  private static String stripPrefix(final String prefix, final String line) {
    // The prefix is cut by length without checking it is there. Example: stripPrefix("[pid]",
    // "[pid]42\n\n") gives "42".
    String result = line.substring(prefix.length());
    while(result.endsWith("\n")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

}
