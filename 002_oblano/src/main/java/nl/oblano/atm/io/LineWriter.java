/*
 * Wraps a BufferedWriter so that each string is written followed by the platform line separator,
 * either one at a time or as a whole list. Flushing and closing remain with the code that supplied
 * the writer.
 */
package nl.oblano.atm.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes lines to a buffered writer.
 */
public final class LineWriter {

    private final BufferedWriter writer;

    public LineWriter(final BufferedWriter writer) {
        this.writer = writer;
    }

    public void writeLine(final String line) throws IOException {
        writer.write(line);
        writer.newLine();
    }

    public void writeLines(final List<String> lines) throws IOException {
        for (final String line : lines) {
            writer.write(line);
            writer.newLine();
        }
    }

}
