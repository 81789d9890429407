package nl.oblano.logviewer.reader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.logging.LogEntryStore;
import nl.oblano.text.KeyedMessage;
import nl.oblano.util.AppException;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a thread for reading new lines from a log file.
 */

public class LogFileHandler extends Thread {

  private static final Logger log = LoggerFactory.getLogger(LogFileHandler.class);

  private final File file;
  private final LogEntryStore fileListener;
  private final LogParser parser;

  /**
   * Creates a handler for the given log file.
   * @param f        the log file
   * @param listener the store that receives the parsed log entries
   * @throws AppException in case the log file is empty, is not a valid logging file,
   *                      or if it could not be read
   */
  public LogFileHandler(final File f, final LogEntryStore listener) throws AppException {
    this.file = f;
    this.fileListener = listener;
    setName("Log File Handler for " + f);
    // Daemon, so a handler that is still following a file does not keep the application alive.
    setDaemon(true);
    try {
      // Only the first line is checked here; the content is parsed later in run().
      final List<String> lines = FileNames.readFirstLines(f, 1, StandardCharsets.UTF_8);
      if(lines.isEmpty()) {
        throw new AppException(new KeyedMessage("Msg|FileIsEmpty", f));
      }
      if(!LogParser.isValidHeader(lines.get(0))) {
        throw new AppException(new KeyedMessage("Msg|NotALogFile", f));
      }
      this.parser = new LogParser(f, listener);
    } catch(final IOException ex) {
      throw new AppException(new KeyedMessage("Msg|FailedToHandleLogFile", f), ex);
    }
  }

  /**
   * Returns the supervised file.
   * @return the supervised file
   */
  public File getFile() {
    return file;
  }

  /**
   * Reads the file in a separate thread.
   */
  @Override
  public void run() {
    if(log.isDebugEnabled()) {
      log.debug(getName() + " started");
    }
    // Rotated log files are read once, the current log file is followed
    boolean follow = true;
    // Matches rotated names such as "app.1.log" or "app.log.2".
    if(file.getName().matches("(.*\\.[0-9]+\\.log)|(.*\\.log.[0-9]+)")) {
      follow = false;
    }
    BufferedReader reader = null;
    List<String> entryLines = null;
    try {
      if(log.isDebugEnabled()) {
        log.debug("Opening log file " + file);
      }
      reader = openReader(file);
      entryLines = new ArrayList<>();

      // Read the existing log
      String line;
      while(!isInterrupted()) {
        line = reader.readLine();
        if(line == null) {
          break;
        }
        // Large files are passed on in chunks of just over 5000 lines. A chunk is only cut before
        // a "[start]" line, so the look-ahead for multi-line messages and exceptions stays within
        // one chunk.
        if(entryLines.size() > 5000 && parser.isEntryStart(line)) {
          parser.parseLines(entryLines);
          entryLines.clear();
        }
        entryLines.add(line);
      }
      // The size after the first read is the reference. A smaller size later means the file was
      // truncated or replaced.
      long fileSize = file.length();
      if(!entryLines.isEmpty()) {
        parser.parseLines(entryLines);
      }
      entryLines.clear();

      // Read new lines
      while(follow && !isInterrupted()) {
        line = reader.readLine();
        if(line == null) {

          // Handle end of file
          if(file.length() < fileSize) {
            if(log.isDebugEnabled()) {
              log.debug("Reopening log file " + file);
            }
            fileSize = file.length();
            try {
              reader.close();
            } catch(final Exception ignore) { }
            reader = openReader(file);
            continue;
          }

          // Wait for new lines
          try {
            // Polls for appended lines every 200 ms.
            sleep(200);
          } catch(final InterruptedException ex) {
            break;
          }

        } else {

          // Parse new lines
          entryLines.add(line);
          // While following, lines are passed on per entry, once its "[end]" line arrives.
          if(parser.isEntryEnd(line)) {
            parser.parseLines(entryLines);
            entryLines.clear();
          }
          // Only grows the reference size, so a later drop below it still counts as truncation.
          if(file.length() > fileSize) {
            fileSize = file.length();
          }

        }
      }

    } catch(final Exception e) {
      // Any failure ends reading; the reader is still closed and the file still reported below.
      log.error(null, e);
    }

    try {
      if(reader != null) {
        reader.close();
      }
    } catch(final Exception ignore) { }

    // Report the file to the listener
    if(follow) {
      reportFile();
    }

    if(log.isDebugEnabled()) {
      log.debug(getName() + " stopped");
    }
  }

  /**
   * Reports the file to the log entry store.
   */
  public void reportFile() {
    fileListener.fileClosed(file);
  }

  /**
   * Opens an input stream for the given file.
   * @param file the file to open
   * @return the reader
   * @throws IOException in case the reader could not be initialised.
   */
  private static BufferedReader openReader(final File file) throws IOException {
    return new BufferedReader(
        new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
  }

}
