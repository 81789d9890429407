package nl.oblano.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.oblano.messages.Messages;

/**
 * Provides methods to unpack a ZIP file.
 */
public class ZipExtractor {

    private File source;
    private final List<File> extractedFiles;
    /**
     * Read instead of a file when source is null.
     */
    private InputStream input;

    /**
     * Constructor.
     *
     * @param source  ZIP file
     */
    public ZipExtractor(final File source) {
        this.source = source;
        extractedFiles = new ArrayList<>();
    }

    /**
     * Unpacks the ZIP archive to the given destination.
     *
     * @param destination  Destination for unpacking the archive
     */
    public void extract(final File destination) throws IOException {
        // A null path extracts every entry.
        extract(destination, null);
    }

    /**
     * Searches for a specific entry in the ZIP archive and unpacks this to the given destination.
     *
     * @param destination               Destination for unpacking the archive
     * @param path                      Path of the entry to extract (e.g. "data/data.xml")
     * @throws IOException              I/O problems with reading or writing files
     * @return TRUE - if the entry was found
     *              FALSE - if the entry could not be found
     */
    public boolean extract(final File destination, String path)
            throws IOException {

        if (path != null) {
            // Backslashes become forward slashes to match ZIP entry names, which use '/'.
            path = path.replace('\\', '/');
            return extractEntries(destination, path);
        } else {
            return extractEntries(destination, null);
        }
    }

    private boolean extractEntries(final File folder, final String path)
            throws IOException {

        // A null folder means extracting relative to the working directory; a given folder must
        // already exist.
        if (folder != null && !folder.isDirectory()) {
            throw new FileNotFoundException(Messages.getText("Msg|FileNotFound", folder));
        }
        boolean entryFound = false;
        if (path == null) {
            // With no path every entry counts, so the result is always true.
            entryFound = true;
        }
        ZipInputStream zis = null;
        try {
            if (source == null) {
                zis = new ZipInputStream(input);
            } else {
                zis = new ZipInputStream(new FileInputStream(source));
            }
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                final String fileToExtract = entry.getName();
                if (path != null) {
                    // Matching ignores case; only the first matching entry is extracted.
                    if (path.equalsIgnoreCase(fileToExtract)) {
                        entryFound = true;
                    } else {
                        continue;
                    }
                }
                File newFile;
                if (folder == null) {
                    newFile = new File(fileToExtract);
                } else {
                    newFile = new File(folder, fileToExtract);
                }
                // Refuse entries that would end up outside the destination folder
                final File baseFolder = folder == null ? new File(".") : folder;
                // Canonical forms resolve '..' and links first, so an entry like ../x.txt is
                // caught. Entries written before it stay on disk.
                if (!newFile.getCanonicalFile().toPath().startsWith(baseFolder.getCanonicalFile().toPath())) {
                    throw new IOException("Invalid ZIP entry: " + fileToExtract);
                }
                File newFolder = new File(newFile.getPath());
                if (!entry.isDirectory()) {
                    // A file entry only needs its parent folder; a directory entry creates the
                    // folder itself.
                    newFolder = newFolder.getParentFile();
                }
                if (newFolder != null && !newFolder.isDirectory()) {
                    final Path dirs = newFolder.toPath();
                    Files.createDirectories(dirs);
                }
                if (!entry.isDirectory()) {
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile))) {
                        final int bufferSize = 8 * 1024;
                        int len;
                        final byte[] buffer = new byte[bufferSize];
                        // zis.read returns -1 at the end of the current entry, not of the archive.
                        while ((len = zis.read(buffer, 0, bufferSize)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                    }
                }
                // Directory entries are recorded too.
                extractedFiles.add(newFile);
                if (path != null) {
                    if (entryFound) {
                        // Stops scanning once the requested entry is written.
                        break;
                    }
                }
            }
        } finally {
            try {
                if (zis != null) zis.closeEntry();
            } catch (Exception e) {
                // Ignore
            }
            try {
                if (zis != null) zis.close();
            } catch (Exception e) {
                // Ignore
            }
        }
        return entryFound;
    }

}
