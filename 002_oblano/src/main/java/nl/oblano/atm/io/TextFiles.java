package nl.oblano.atm.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Utilities to write to text file atomically.
 */
public final class TextFiles {

    /**
     * Writes lines to a text file.
     * The lines are written to a temporary file and then moved to the file.
     * An existing file is first moved to a <code>.#save#</code> copy.
     *
     * @param file     the file
     * @param lines    the lines to write
     * @throws IOException if an I/O error occurs
     */
    public static void writeLines(final File file,
                                  final List<String> lines)
            throws IOException {

        writeLines(file, lines, StandardCharsets.UTF_8);
    }

    /**
     * Writes lines to a text file.
     * The lines are written to a temporary file and then moved to the file.
     * An existing file is first moved to a <code>.#save#</code> copy.
     *
     * @param file     the file
     * @param lines    the lines to write
     * @param encoding the encoding to use
     * @throws IOException if an I/O error occurs
     */
    public static void writeLines(final File file,
                                  final List<String> lines,
                                  final Charset encoding)
            throws IOException {

        writeAtomically(file, encoding, new ListWriter(lines));
    }

    /**
     * Writes to a text file.
     * The content is written to a temporary file and then moved to the file.
     * An existing file is first moved to a <code>.#save#</code> copy.
     *
     * @param file        the file
     * @param writeAction the write action
     * @throws IOException if an I/O error occurs
     */
    public static void writeWith(final File file,
                                 final WriterAction writeAction)
            throws IOException {

        writeAtomically(file, StandardCharsets.UTF_8, writeAction);
    }

    /**
     * Writes to a text file.
     * The content is written to a temporary file and then moved to the file.
     * An existing file is first moved to a <code>.#save#</code> copy.
     *
     * @param file        the file
     * @param encoding    the encoding to use
     * @param writeAction the write action
     * @throws IOException if an I/O error occurs
     */
    public static void writeAtomically(final File file,
                                       final Charset encoding,
                                       final WriterAction writeAction)
            throws IOException {

        final File tempFile = new File(file.getPath() + ".#new#");
        try (BufferedWriter writer = Files.newBufferedWriter(tempFile.toPath(), encoding)) {
            writeAction.write(writer);
        } catch (final IOException | RuntimeException ex) {
            Files.deleteIfExists(tempFile.toPath());
            throw ex;
        }
        if (file.exists()) {
            final File saveCopy = new File(file.getPath() + ".#save#");
            Files.move(file.toPath(), saveCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(tempFile.toPath(), file.toPath());
    }

    private static final class ListWriter implements WriterAction {

        private final List<String> lines;

        ListWriter(final List<String> lines) {
            this.lines = lines;
        }

        @Override
        public void write(final BufferedWriter writer) throws IOException {
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
        }

    }

    /**
     * Action to be performed on BufferedWriter.
     */
    @FunctionalInterface
    public interface WriterAction {
        void write(final BufferedWriter writer) throws IOException;
    }

}
