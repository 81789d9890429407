/*
 * Checks LogFileHandler, a thread that reads one log file into a LogBuffer. A file with a plain
 * name is followed as it grows, and its records are withdrawn when the handler is interrupted; a
 * numbered file is read once and its records are kept. The constructor rejects empty files, files
 * that are not log files and missing files, each with its own AppException text. The handler reads
 * on its own thread, so tests poll the buffer through waitFor.
 */
package nl.oblano.logviewer.logfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import nl.oblano.application.logging.LogBuffer;
import nl.oblano.util.AppException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading, following and rejecting log files.
 */
class LogFileHandlerTest {

    /**
     * Entries share a fixed time and pid; only the level and message vary.
     */
    static String entry(final String level, final String message) {
        return "[start]\n[date]2024-03-05 14:07:12,345\n[pid]1\n[level]" + level + "\n[thread]main\n"
                + "[location]a.B.c(B.java:1)\n[message]" + message + "\n[exception]\n[end]\n";
    }

    /**
     * Checks up to 100 times, 50 ms apart, then asserts once more so a timeout fails the test.
     */
    private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void followsAGrowingFileAndWithdrawsItsRecordsWhenStopped(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("App.log").toFile();
        Files.writeString(file.toPath(), entry("INFO", "one"));
        final LogBuffer buffer = new LogBuffer(100);
        final LogFileHandler handler = new LogFileHandler(file, buffer);
        handler.start();
        waitFor(() -> buffer.getRecords().size() == 1);

        // The appended entry must be picked up without restarting the handler.
        Files.writeString(file.toPath(), entry("ERROR", "two"), StandardOpenOption.APPEND);
        waitFor(() -> buffer.getRecords().size() == 2);
        assertEquals("two", buffer.getRecords().get(1).getMessage());

        // After the handler is interrupted and joined, the test expects the buffer to be empty
        // again.
        handler.interrupt();
        handler.join(5000);
        assertEquals(0, buffer.getRecords().size());
    }

    @Test
    void readsARolledFileOnceAndKeepsItsRecords(@TempDir final Path dir) throws Exception {
        // With the numbered name App.1.log the handler is expected to end by itself, so join
        // returns with both records still in the buffer.
        final File file = dir.resolve("App.1.log").toFile();
        Files.writeString(file.toPath(), entry("INFO", "one") + entry("WARN", "two"));
        final LogBuffer buffer = new LogBuffer(100);
        final LogFileHandler handler = new LogFileHandler(file, buffer);
        handler.start();
        handler.join(5000);
        assertEquals(2, buffer.getRecords().size());
    }

    @Test
    void rejectsEmptyFilesAndFilesThatAreNoLogFiles(@TempDir final Path dir) throws Exception {
        final File empty = dir.resolve("empty.log").toFile();
        Files.writeString(empty.toPath(), "");
        AppException e = assertThrows(AppException.class, () -> new LogFileHandler(empty, new LogBuffer(10)));
        assertEquals("The file " + empty + " is empty.", e.getError().toString());

        final File text = dir.resolve("notes.log").toFile();
        // A first line without the [start] tag makes the file not a log file.
        Files.writeString(text.toPath(), "14:07 started\n", StandardCharsets.UTF_8);
        e = assertThrows(AppException.class, () -> new LogFileHandler(text, new LogBuffer(10)));
        assertEquals("The file " + text + " is not a log file.", e.getError().toString());

        final File missing = dir.resolve("missing.log").toFile();
        e = assertThrows(AppException.class, () -> new LogFileHandler(missing, new LogBuffer(10)));
        // A missing file gives a read failure instead of the empty-file message.
        assertEquals("Failed to read the log file " + missing, e.getError().toString());
    }

}
