package nl.oblano.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.oblano.text.Messages;

/**
 * A zip archiving class
 */
@SuppressWarnings("unused")
public class ZipArchiver {

    private final File outputFile;
    private ZipOutputStream zipStream;

    /**
     * Creates an instance of this class.
     * @param outputFile the file in which the files are stored
     */
    public ZipArchiver(final File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Adds the specified file to the zip file. All files contained in the specified folder and its sub folders will be added.
     * @param parent the parent directory of the file (can be null)
     * @param fileName the file name (possibly including path elements)
     */
    public void addFiles(final File parent, final String fileName) throws IOException {
        File path;
        int separatorPos;
        if (parent == null) {
            path = new File(fileName);
            // Without a parent, entry names keep the path exactly as given.
            separatorPos = -1;
        } else {
            path = new File(parent, fileName);
            // Skipping the parent path plus one separator makes entry names relative to the
            // parent. Example: parent "docs" and file "docs/a/b.txt" give substring(5), which is
            // "a/b.txt".
            separatorPos = parent.getPath().length() + 1;
        }
        if (!path.exists()) {
            throw new FileNotFoundException(Messages.translate("Msg|FileNotFound", path));
        }
        String entryName;
        for (File file : FileNames.listTree(path)) {
            entryName = file.getPath();
            if (separatorPos != -1) {
                entryName = entryName.substring(separatorPos);
            }
            if (file.isDirectory()) {
                // A trailing separator marks the entry as a directory in the archive. addFile
                // turns it into '/'.
                entryName = entryName + File.separator;
            }
            addFile(file, entryName);
        }
    }

    /**
     * Adds the specified file to the zip file.
     * @param file the file to save
     * @param entryName the entry name to give to the file in the zip file
     */
    public void addFile(final File file, final String entryName)
            throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException(Messages.translate("Msg|FileNotFound", file));
        }

        // Zip entry names always use '/', so Windows backslashes are converted here.
        final ZipEntry entry = new ZipEntry(entryName.replace('\\', '/'));
        entry.setLastModifiedTime(FileTime.fromMillis(file.lastModified()));
        // Directories and empty files are stored uncompressed. A STORED entry must have its size
        // and CRC set before putNextEntry, and zero is correct when there is no data.
        if (file.isDirectory() || file.length() == 0) {
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(0);
            entry.setCrc(0);
        }

        final byte[] data;
        if (file.isDirectory() || file.length() == 0) {
            data = new byte[]{};
        } else {
            data = FileNames.readBytes(file);
        }

        writeEntry(entry, data);
    }

    /**
     * Writes the zip entry and its data to the zip file
     * @param entry the entry to write
     * @param data the data to write
     */
    public void writeEntry(final ZipEntry entry, final byte[] data)
            throws IOException {
        // The output file is created on the first entry only. An archiver that never writes an
        // entry creates no file.
        if (zipStream == null) {
            zipStream = new ZipOutputStream(new FileOutputStream(outputFile));
        }
        zipStream.putNextEntry(entry);
        zipStream.write(data, 0, data.length);
        zipStream.closeEntry();
    }

    /**
     * Closes the zip file.
     */
    public void close() throws IOException {
        // Nothing to close when no entry was ever written.
        if (zipStream != null) {
            zipStream.close();
        }
    }
}
