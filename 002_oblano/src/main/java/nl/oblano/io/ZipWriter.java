package nl.oblano.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.oblano.messages.Messages;

/**
 * Class for adding files to a ZIP file.
 */
public class ZipWriter implements AutoCloseable {

    private final File target;
    private ZipOutputStream zipStream;

    /**
     * Nothing is written until the first entry, so an unused writer creates no file.
     */
    public ZipWriter(final File target) {
        this.target = target;
    }

    @Override
    public void close() {
        try {
            if (zipStream != null) {
                // Closing writes the archive's central directory; without it the file is not a
                // readable ZIP.
                zipStream.close();
            }
        } catch (IOException e) {
            zipStream = null;
            throw new UncheckedIOException(e);
        }
        // A later writeEntry then opens a new stream and overwrites the target.
        zipStream = null;
    }

    /**
     * Add the files in the given path to the zip file.
     * When no parent file is given then the path itself is used and the entry names are the full file paths.
     *
     * @param root Parent file for the folder to be added
     * @param path Path to be added to the zip file
     * @throws IOException When adding files fails
     */
    public void addPath(final File root, final String path)
            throws IOException {

        File origin;
        int substringBegin;
        if (root == null) {
            origin = new File(path);
            substringBegin = -1;
        } else {
            origin = new File(root, path);
            // +1 skips the separator after root. Example: root /data and path docs give
            // /data/docs/a.txt, cut at 6 to docs/a.txt.
            substringBegin = root.getPath().length() + 1;
        }
        if (!origin.exists()) {
            throw new FileNotFoundException(Messages.getText("Msg|FileNotFound", origin));
        }
        String entryName;
        for (File child : FileUtils.listAll(origin)) {
            entryName = child.getPath();
            if (substringBegin != -1) {
                entryName = entryName.substring(substringBegin);
            }
            if (child.isDirectory()) {
                // The trailing separator marks folder entries; addFile turns it into the '/' that
                // ZipEntry.isDirectory checks.
                entryName += File.separator;
            }
            addFile(child, entryName);
        }
    }

    /**
     * Adds the given file to the zip file.
     *
     * @param file       File to add
     * @param entryPath  Path of the file in the zip file (e.g. "data/data.xml")
     * @throws IOException When adding files fails
     */
    public void addFile(final File file, final String entryPath)
            throws IOException {

        if (!file.exists()) {
            throw new FileNotFoundException(Messages.getText("Msg|FileNotFound", file));
        }
        final ZipEntry entry = new ZipEntry(entryPath.replace('\\', '/'));
        entry.setLastModifiedTime(FileTime.fromMillis(file.lastModified()));
        // A STORED entry needs size and CRC before it is written; 0 and 0 are the exact values for
        // no data.
        if (file.isDirectory() || file.length() == 0) {
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(0);
            entry.setCrc(0);
        }
        final byte[] data;
        if (file.isDirectory() || file.length() == 0) {
            data = new byte[0];
        } else {
            // The whole file is read into memory.
            data = Files.readAllBytes(file.toPath());
        }
        writeEntry(entry, data);
    }

    /**
     * Writes a data to the ZIP file.
     *
     * @param entry Entry information
     * @param data  Data
     * @throws IOException When adding files fails
     */
    public void writeEntry(final ZipEntry entry, final byte[] data)
            throws IOException {

        if (zipStream == null) {
            // Opened on the first write; an existing target is overwritten.
            zipStream = new ZipOutputStream(new FileOutputStream(target));
        }
        zipStream.putNextEntry(entry);
        zipStream.write(data, 0, data.length);
        // Closing each entry lets the stream finish that entry's data before the next one.
        zipStream.closeEntry();
    }

}
