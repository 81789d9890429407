/*
 * Checks how LogLineParser turns batches of tagged lines into LogRecords in a LogBuffer. Each tag
 * line sets one field, and lines after [message] or [exception] extend that field. An entry left
 * open at the end of one parseLines call is finished by the next, so the parser keeps state
 * between calls. JUnit builds a new instance per test, giving each test its own parser and buffer.
 */
package nl.oblano.logviewer.logfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.logging.LogLevel;
import nl.oblano.application.logging.LogRecord;

import org.junit.jupiter.api.Test;

/**
 * Rules of the log line parser: the format FileLogAppender writes.
 */
class LogLineParserTest {

    private final File file = new File("App.log");
    private final LogBuffer buffer = new LogBuffer(100);
    /**
     * Each parsed record is tagged with this file.
     */
    private final LogLineParser parser = new LogLineParser(file, buffer);

    @Test
    void readsEveryTagOfAnEntry() throws Exception {
        // The second entry has an empty pid, a two-line message and an exception followed by a
        // stack line.
        parser.parseLines(List.of(
                "[start]", "[date]2024-03-05 14:07:12,345", "[pid]12345", "[level]INFO",
                "[thread]AWT-EventQueue-0", "[location]a.B.start(B.java:131)",
                "[message]Program started", "[exception]", "[end]",
                "[start]", "[date]2024-03-05 14:07:13,002", "[pid]", "[level]ERROR",
                "[message]Failed to connect", "second line",
                "[exception]java.io.IOException: refused", "\tat x.Y.z(Y.java:1)", "[end]"));
        final List<LogRecord> records = buffer.getRecords();
        assertEquals(2, records.size());

        final LogRecord first = records.get(0);
        assertEquals(file, first.getFile());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").parse("2024-03-05 14:07:12,345"),
                first.getTimestamp());
        assertEquals(12345, first.getPid());
        assertEquals(LogLevel.INFORMATION, first.getLevel());
        assertEquals("AWT-EventQueue-0", first.getThread());
        assertEquals("a.B.start(B.java:131)", first.getLocation());
        assertEquals("Program started", first.getMessage());
        // An empty [exception] tag gives an empty string.
        assertEquals("", first.getException());

        final LogRecord second = records.get(1);
        // An empty [pid] is read as -1.
        assertEquals(-1, second.getPid());
        assertEquals(LogLevel.ERROR, second.getLevel());
        assertEquals("Failed to connect\nsecond line", second.getMessage());
        assertEquals("java.io.IOException: refused\n\tat x.Y.z(Y.java:1)", second.getException());
    }

    @Test
    void entryBoundaries() {
        // Lines outside an entry are ignored; a new [start] closes the open entry; an entry left
        // open at the end of a batch is completed by the next batch.
        parser.parseLines(List.of("noise", "[start]", "[level]WARN", "[start]", "[level]DEBUG"));
        // Only the WARN entry is closed, by the second [start]; the DEBUG entry stays open.
        assertEquals(1, buffer.getRecords().size());
        assertEquals(LogLevel.WARNING, buffer.getRecords().get(0).getLevel());

        parser.parseLines(List.of("[message]done", "[exception]", "[end]", "after"));
        assertEquals(2, buffer.getRecords().size());
        // The next batch finishes the DEBUG entry, and the line "after" outside any entry adds
        // nothing.
        assertEquals(LogLevel.DEBUG, buffer.getRecords().get(1).getLevel());
        assertEquals("done", buffer.getRecords().get(1).getMessage());
    }

    @Test
    void messageLineEndingABatchKeepsItsMessage() {
        parser.parseLines(List.of("[start]", "[level]INFO", "[message]split"));
        parser.parseLines(List.of("[exception]", "[end]"));
        // A message cut at the end of a batch is not lost when the next batch starts with
        // [exception].
        assertEquals("split", buffer.getRecords().get(0).getMessage());
    }

    @Test
    void blocksCutAtTheEndOfABatchGetTheirLinesInTheNextBatch() {
        parser.parseLines(List.of("[start]", "[message]first"));
        parser.parseLines(List.of("more", "[exception]java.io.IOException: refused", "\tat a.B.c(B.java:1)"));
        parser.parseLines(List.of("\tat d.E.f(E.java:2)", "[end]"));
        // "more", the first line of the second batch, still belongs to the message from the first
        // batch, and the stack lines join across all three batches.
        assertEquals("first\nmore", buffer.getRecords().get(0).getMessage());
        assertEquals("java.io.IOException: refused\n\tat a.B.c(B.java:1)\n\tat d.E.f(E.java:2)",
                buffer.getRecords().get(0).getException());
    }

    @Test
    void messageWithoutExceptionLineEndsAtItsEndLine() {
        // Without an [exception] line, [end] ends the message, so "[start]" is not read as a
        // message line.
        parser.parseLines(List.of("[start]", "[message]first", "more", "[end]", "[start]", "[message]second", "[end]"));
        assertEquals(2, buffer.getRecords().size());
        assertEquals("first\nmore", buffer.getRecords().get(0).getMessage());
        assertEquals("second", buffer.getRecords().get(1).getMessage());
    }

    @Test
    void badLinesAreSkippedAndTheEntryKept() {
        // An unreadable date and pid and the unknown [colour] tag are skipped, while TRACE and the
        // message are still read.
        parser.parseLines(List.of("[start]", "[date]yesterday", "[pid]abc", "[colour]red",
                "[level]TRACE", "[message]kept", "[exception]", "[end]"));
        final LogRecord record = buffer.getRecords().get(0);
        // The bad date leaves the timestamp null.
        assertNull(record.getTimestamp());
        assertEquals(LogLevel.TRACE, record.getLevel());
        assertEquals("kept", record.getMessage());
    }

    @Test
    void headerCheck() {
        // A file is treated as a log file only when its first line is the [start] tag.
        assertEquals(true, LogLineParser.isValidLogStart("[start]"));
        assertEquals(false, LogLineParser.isValidLogStart("2024-03-05 INFO started"));
    }

}
