package nl.oblano.io;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;
import nl.oblano.util.Cancellable;

/**
 * Utility methods for working with files and folders.
 */
@SuppressWarnings("unused")
public final class FileUtils {
    
    private enum ListMode {
        FILES_ONLY,
        DIRECTORIES_ONLY,
        FILES_AND_DIRECTORIES
    }

    /**
     * Checks if a file or folder starts with one of the root directories of the file system.
     *
     * @param file  File to check
     * @return      TRUE  - if the file starts with a root folder
     *              FALSE - if the file does not start with a root folder
     */
    public static boolean startsWithRoot(final File file) {
        // A relative path matches no root and yields false; on Windows a path like C:\data matches
        // the root C:\.
        final Path path = file.toPath();
        for (Path root: FileSystems.getDefault().getRootDirectories()) {
            if (path.startsWith(root)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists all files and sub folders in the given folder.
     * This method differs from {@link File#listFiles() File#listFiles()} because it always returns a list of files instead of NULL when the file does not exists.
     *
     * @param folder    Folder
     * @return          All files and sub folders or an empty list if the folder does not exist or if the given file is not a folder
     */
    public static List<File> listChildren(final File folder) {
        if (folder.isDirectory()) {
            // listFiles also returns null when the folder cannot be read, which falls through to
            // the empty list.
            final File[] files = folder.listFiles();
            if (files != null) {
                // Arrays.asList gives a fixed-size list and emptyList is immutable, so callers
                // must not add or remove entries.
                return Arrays.asList(files);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Lists selected files and sub folders in the given folder using a filter.
     *
     * @param folder    Folder
     * @param filter    Filter for selecting specific files
     * @return          All selected files and sub folders or an empty list if the folder does not exist or if the given file is not a folder
     */
    public static List<File> listChildren(final File folder, final FilenameFilter filter) {
        if (folder.isDirectory()) {
            // Same null handling as listChildren(File); the filter receives the folder and each
            // name.
            final File[] files = folder.listFiles(filter);
            if (files != null) {
                return Arrays.asList(files);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Checks if a given file is a descendant of another file.
     * A descendant is either a child of the file or a descendant of the children.
     *
     * @param parent    Parent file
     * @param toCheck   File to check
     * @return          TRUE - if the file to check is a descendant of the given file
     */
    public static boolean isDescendant(final File parent, final File toCheck) {
        // Path.startsWith compares whole name elements, so /a/bc is not a descendant of /a/b.
        // Paths are compared as given, without making them absolute or resolving '..'.
        return !toCheck.equals(parent) && toCheck.toPath().startsWith(parent.toPath());
    }

    /**
     * Constructs a relative file path between between two absolute paths.
     *
     * @param sourcePath    Source path
     * @param destPath      Destination path
     * @return              Relative path between the two files
     * @throws IllegalArgumentException when no relative path can be constructed between the two paths
     */
    public static String relativePath(final File sourcePath, final File destPath) throws IllegalArgumentException {
        // relativize throws IllegalArgumentException when one path is absolute and the other
        // relative. Example: /a/b to /a/c/d.txt gives ../c/d.txt.
        return toForwardSlashes(sourcePath.toPath().relativize(destPath.toPath()).toString());
    }

    /**
     * Returns the path from the given folder to the given file.
     * The returned path is before any Windows to Unix path conversions.
     *
     * @param root  Root folder
     * @param child File
     * @return      Path from the root folder to the file
     */
    public static String subPathString(final File root, final File child) {
        final Path path = child.toPath();
        // Drops as many leading names as root has. Example: root /a/b (2 names) and child
        // /a/b/c/d.txt (4 names) give c/d.txt. The child is not checked to lie under root. A child
        // with no more names than root makes subpath throw IllegalArgumentException.
        final Path subpath = path.subpath(root.toPath().getNameCount(), path.getNameCount());
        return subpath.toString();
    }

    /**
     * Returns the normalized (Unix) path from the given folder to the given file.
     * Normalized means that the path separator is always the forward slash.
     *
     * @param root  Root folder
     * @param child File
     * @return      Normalized path from the root folder to the file
     */
    public static String normalizedSubPath(final File root, final File child) {
        final Path path = child.toPath();
        final Path subpath = path.subpath(root.toPath().getNameCount(), path.getNameCount());
        // Same as subPathString, then separators become forward slashes, so c\d.txt becomes
        // c/d.txt.
        return toForwardSlashes(subpath.toString());
    }

    /**
     * Returns the normalized (Unix) path of the given file.
     * Normalized means that the path separator is always the forward slash.
     *
     * @param file  File for which the path will be normalized
     * @return      Normalized path of the given file
     */
    public static String normalizedPath(final File file) {
        return toForwardSlashes(file.getPath());
    }

    /**
     * Converts all Windows backward slashes to (Unix) forward slashes.
     * This method can be used to clean-up paths that originated from Windows systems.
     *
     * @param path  Path
     * @return      Given path with all backward slashes replaced by forward slashes
     */
    public static String toForwardSlashes(final String path) {
        // Replaces every backslash, including one that is part of a Unix file name.
        return path.replace("\\", "/");
    }

    /**
     * Rotates a specific number of backup files that use the following filename suggestion to a target file :
     * <code>target</code> + '.#save#' for the first backup file and <code>target</code> + '.#save-i#' for the other backup files where
     * <code>i</code> the number of the backup.
     * The current backup with ID=0 gets id=1 and so on until the number of required backups is reached.
     * The last backup is always the oldest backup and will be deleted.
     * Al other backups are renamed so that the first backup is available to be used as the (new)
     * current backup.
     *
     * @param file      Main file
     * @param backups   Number of backups to be kept
     * @return          The first backup file after rotating
     */
    public static File rotateBackups(final File file, int backups) {
        // A count below one is raised to one, so the returned slot always exists.
        if (backups < 1) backups = 1;
        final String base = file.getPath();
        File backup = new File(base + ".#save#");
        final java.util.List<File> backups_list = new ArrayList<>();
        // Builds backups + 10 names: index 0 is base.#save#, index n is base.#save-n#. Files at up
        // to ten indexes past the kept range are removed too.
        while (backups_list.size() < backups + 10) {
            backups_list.add(backup);
            backup = new File(base + ".#save-" + backups_list.size() + "#");
        }
        // Deletes from index backups-1 upwards. Example: backups = 3 gives 13 names, and indexes 2
        // to 12 are deleted. With backups = 1 this also removes #save# itself.
        for (int i = backups_list.size() - 1; i > backups - 2; i--) {
            if (backups_list.get(i).exists()) backups_list.get(i).delete();
        }
        // Shifts each remaining backup one index up, highest first, so no rename lands on a file
        // still in use. With backups = 3, #save-1# becomes #save-2#, then #save# becomes #save-1#.
        for (int i = backups - 1; i > 0; i--) {
            final File newName = backups_list.get(i);
            final File oldName = backups_list.get(i - 1);
            if (oldName.exists()) oldName.renameTo(newName);
        }
        // The returned file is not created here; after the deletes and renames succeed it no
        // longer exists.
        return backups_list.get(0);
    }

    /**
     * Computes the SHA-256 digest for the given file.
     *
     * @param file  File for which the SHA-256 digest needs to be calculated
     * @return      Hexadecimal encoded SHA-256 digest
     * @throws NoSuchAlgorithmException when the digest algorithm is unknown
     * @throws IOException when the file could not be opened
     */
    public static String computeSha256(final File file)
            throws NoSuchAlgorithmException, IOException {
        // Every Java platform must provide SHA-256, so the checked exception only surfaces on a
        // nonconforming runtime.
        final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        return computeDigest(messageDigest, file);
    }

    /**
     * Computes the digest for the given file and the given digest implementation.
     *
     * @param messageDigest Digest implementation to use
     * @param file          File for which the digest needs to be calculated
     * @return              Hexadecimal encoded digest
     */
    public static String computeDigest(final MessageDigest messageDigest, final File file)
            throws IOException {
        final FileInputStream fileInputStream = new FileInputStream(file);
        try {
            byte[] dataBytes = new byte[1024];
            int bytesRead;
            // Read 1K at the time to create a digest of the block. This way we won't run out of memory on larger files
            while ((bytesRead = fileInputStream.read(dataBytes)) != -1) {
                // Only bytesRead bytes are fed in, because the last block is usually shorter than the
                // buffer.
                messageDigest.update(dataBytes, 0, bytesRead);
            }
        } finally {
            // Close file
            fileInputStream.close();
        }
        // Convert the bytes to hexadecimal format
        final byte[] mdBytes = messageDigest.digest();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mdBytes.length; i++) {
            // Adding 0x100 forces three hex digits so leading zeros survive, and substring(1)
            // drops the extra 1. Example: byte 0x0A gives "10a", then "0a".
            sb.append(Integer.toString((mdBytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        // Result is upper case; for SHA-256 it is 64 characters.
        return sb.toString().toUpperCase();
    }

    /**
     * Computes the CRC32 checksum of a given file.
     *
     * @param file      File
     * @return          CRC32 checksum value
     * @throws IOException when reading of the file fails
     */
    public static long computeCrc32(final File file) throws IOException {
        // The buffered stream reads through the checked stream, so every byte passes the CRC
        // before end of stream is reached.
        try (
                final CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file), new CRC32());
                final BufferedInputStream bis = new BufferedInputStream(cis)
        ) {
            while (bis.read() != -1) ;
            // The CRC32 value is unsigned 32-bit, 0 to 4294967295, carried in a long.
            return cis.getChecksum().getValue();
        }
    }

    /**
     * Returns the extension of a file.
     */
    public static String getFileExtension(final File file) {
        return extensionOf(file.getName());
    }

    /**
     * Returns the extension of a file name.
     */
    public static String extensionOf(final String fileName) {
        // Only the last dot counts: archive.tar.gz gives gz, "name." gives an empty string,
        // .profile gives profile, and a name without a dot gives null.
        final int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex == -1) {
            return null;
        }
        return fileName.substring(dotIndex + 1);
    }

    /**
     * Returns the base name of a file (the name without the extension).
     */
    public static String getBaseName(final File file) {
        return baseNameOf(file.getName());
    }

    /**
     * Returns the base name of a file name (the name without the extension).
     */
    public static String baseNameOf(final String fileName) {
        // Mirror of extensionOf: archive.tar.gz gives archive.tar, .profile gives an empty string,
        // and a name without a dot is returned whole.
        final int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex == -1) {
            return fileName;
        }
        return fileName.substring(0, dotIndex);
    }

    /**
     * Returns the file location of the given Class.
     * When the location is a JAR file then the JAR file will be returned.
     *
     * @param theClass Class to get the location for
     * @return File corresponding to the location of the class
     */
    public static File getClassLocation(final Class<?> theClass) {
        final URL location;
        // For a class loaded from a JAR the code source location is the JAR itself.
        location = theClass.getProtectionDomain().getCodeSource().getLocation();
        return UrlUtils.toFile(location);
    }

    /**
     * Returns the user temp folder.
     */
    public static File getTempDirectory() {
        // Value of the java.io.tmpdir system property; the folder is not created or checked.
        return new File((System.getProperty("java.io.tmpdir")));
    }

    /**
     * Checks if the given file is a folder that does not contain any files.
     *
     * @param file  File
     * @return      TRUE - if the file is an empty folder
     */
    public static boolean isEmptyDirectory(final File file) {
        // Also true for a folder that cannot be listed, because listChildren then returns an empty
        // list.
        return file.isDirectory() && listChildren(file).isEmpty();
    }

    /**
     * Checks if the given file is a folder and contains one or more files.
     *
     * @param file  File
     * @return      TRUE - if the file is a folder and is not empty
     */
    public static boolean isNonEmptyDirectory(final File file) {
        // A folder holding only sub folders also counts as non-empty.
        return file.isDirectory() && !listChildren(file).isEmpty();
    }

    /**
     * Creates a directory.
     *
     * @param dir Directory
     * @throws  AppException
     */
    public static void createDirectory(final File dir)
            throws AppException {

        // An existing folder is left alone; createDirectories also creates missing parents.
        if (!dir.isDirectory()) {
            try {
                Files.createDirectories(dir.toPath());
            } catch (Exception e) {
                Translatable message = new MessageKey("Msg|FailedToCreateDirectory", dir);
                if (e instanceof AccessDeniedException) {
                    message = new FormattedMessage("{0} ({1})", message, new MessageKey("Msg|AccessDenied"));
                }
                throw new AppException(message, e);
            }
        }
    }

    /**
     * Copies the source file to the destination file.
     * When the destination file exists then it will be overwritten.
     *
     * @param sourceFile        File to copy
     * @param destinationFile   Destination file
     * @throws IOException      when the file could not be copied
     */
    public static void copyFile(final File sourceFile, final File destinationFile)
            throws AppException, IOException {

        // Paths are compared as written, not canonically; equal paths make this a silent no-op.
        if (sourceFile.equals(destinationFile)) return;

        if (!sourceFile.isFile()) {
            throw new AppException(new MessageKey("Msg|NotAFile", sourceFile));
        }
        // An existing directory at the destination is refused rather than copied into.
        if (destinationFile.isDirectory()) {
            throw new AppException(new MessageKey("Msg|NotAFile", destinationFile));
        }
        // Missing parent folders of the destination are created before copying.
        if (destinationFile.getParentFile() != null) {
            createDirectory(destinationFile.getParentFile());
        }
        Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies a file to an existing destination directory using the original file name.
     * When a copy of the file already exists in the destination directory then this is overwritten.
     * Use {@link #copyFile(File, File) copyFile} when you need to set a new destination file name.
     *
     * @param sourceFile    File to  copy to the destination directory
     * @param destinationDir Directory to which the file will be copied
     * @throws  AppException
     * @throws  IOException
     */
    public static void copyFileToDirectory(final File sourceFile, final File destinationDir)
            throws AppException, IOException {

        if (!sourceFile.isFile()) {
            throw new AppException(new MessageKey("Msg|NotAFile", sourceFile));
        }
        if (destinationDir.isFile()) {
            throw new AppException(new MessageKey("Msg|NotADirectory", destinationDir));
        }
        final File destinationFile = new File(destinationDir, sourceFile.getName());
        // Copying into the folder the file already lives in is refused because source and target
        // would be the same path.
        if (sourceFile.equals(destinationFile)) {
            throw new AppException(new MessageKey("Msg|CannotCopyFileToItself"));
        }
        // The destination folder is created here if needed.
        createDirectory(destinationDir);
        Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies a directory with all its files, sub folders and their files to a new destination.
     * When the destination directory exists then the directory will be copied within that destination directory.
     * <br>
     * The method uses a filter that accepts all files.
     *
     * @param sourceDir     Directory to copy
     * @param destinationDir Directory to which the source directory will be copied
     * @throws  AppException
     * @throws  IOException
     */
    public static void copyDirectory(final File sourceDir, final File destinationDir)
            throws AppException, IOException {

        copyDirectory(sourceDir, destinationDir, new AcceptAllFilter());
    }

    /**
     * Copies a directory with all its files and sub folders and their files to a new destination.
     * When the destination directory exists then the directory will be copied within that destination directory.
     *
     * @param sourceDir     Directory to copy
     * @param destinationDir Directory to which the source directory will be copied
     * @param filter        Filter to select files and sub directories and their files
     * @throws  AppException
     * @throws  IOException
     */
    public static void copyDirectory(final File sourceDir, final File destinationDir,
                                     final FileFilter filter)
            throws AppException, IOException {

        // Check source directory
        if (!sourceDir.isDirectory()) {
            throw new AppException(new MessageKey("Msg|NotADirectory", sourceDir));
        }
        // Check destination directory and create if needed
        if (destinationDir.isFile()) {
            throw new AppException(new MessageKey("Msg|NotADirectory", destinationDir));
        }
        // Create destination directory
        final File finalDestinationDir = new File(destinationDir, sourceDir.getName());
        createDirectory(finalDestinationDir);
        // Copy the source directory
        copyDirectoryContents(sourceDir, finalDestinationDir, filter);
    }

    /**
     * Copies all the files and sub folders and their files from the source directory to an existing destination directory.
     * This method uses recursion to copy all the files from the source directory to the destination directory.
     *
     * @param sourceDir     Directory to copy the content from
     * @param destinationDir Directory to copy the content to
     * @param filter        Filter to select files and sub directories and their files
     * @throws  AppException
     */
    public static void copyDirectoryContents(final File sourceDir, final File destinationDir,
                                             final FileFilter filter)
            throws AppException, IOException {

        if (!sourceDir.isDirectory()) {
            throw new AppException(new MessageKey("Msg|NotADirectory", sourceDir));
        }
        if (!destinationDir.isDirectory()) {
            throw new AppException(new MessageKey("Msg|NotADirectory", destinationDir));
        }
        // The filter also applies to sub folders; a rejected folder is neither created nor
        // descended into.
        for (File child: sourceDir.listFiles(filter)) {
            if (child.isDirectory()) {
                final File finalDestinationDir = new File(destinationDir, child.getName());
                createDirectory(finalDestinationDir);
                copyDirectoryContents(child, finalDestinationDir, filter);
            } else {
                // Files go through copyFileToDirectory, so existing copies are overwritten.
                copyFileToDirectory(child, destinationDir);
            }
        }
    }

    /**
     * Returns all the files in the given directory and its sub folders.
     * Does not return the folders themselves.
     */
    public static List<File> listFiles(final File dir) {
        // Files only, depth first; the folders are walked but not returned.
        return collectFiles(dir, ListMode.FILES_ONLY);
    }

    /**
     * Returns all files and sub folders in the given folder and the folder itself.
     */
    public static List<File> listAll(final File dir) {
        // dir itself comes first and every folder precedes its contents, the order
        // ZipWriter.addPath writes entries in.
        return collectFiles(dir, ListMode.FILES_AND_DIRECTORIES);
    }

    /**
     * Renames the given file using the given new file name.
     * Does not change the folder in which the file is located.
     *
     * @param currentFile   File to rename
     * @param newFileName   New file name
     * @return              New file (with the name)
     * @throws AppException when moving the file fails
     */
    public static File renameFile(final File currentFile, final String newFileName)
            throws AppException {

        // resolveSibling keeps the current parent folder; the move below fails if the new name is
        // taken.
        final File newFile = currentFile.toPath().resolveSibling(newFileName).toFile();
        return moveFile(currentFile, newFile);
    }

    /**
     * Moves a file to another location.
     *
     * @param sourceFile    Source file
     * @param targetFile    Target file
     * @return              The target file
     * @throws              AppException
     */
    public static File moveFile(File sourceFile, final File targetFile)
            throws AppException {

        try {
            final Path source = sourceFile.toPath();
            final Path target = targetFile.toPath();
            // Files.move without options fails when the target exists, and that failure becomes an
            // AppException.
            return Files.move(source, target).toFile();
        } catch (Exception e) {
            Translatable message = new MessageKey("Msg|FailedToRenameFile");
            if (e instanceof AccessDeniedException) {
                message = new FormattedMessage("{0} ({1})", message, new MessageKey("Msg|AccessDenied"));
            }
            throw new AppException(message, e);
        }
    }

    /**
     * Deletes the given file.
     *
     * @param file  File to delete
     * @throws AppException when deleting the file fails
     */
    public static void deleteFile(final File file)
            throws AppException {

        try {
            // Fails for a missing file or a non-empty folder; both end up as AppException.
            Files.delete(file.toPath());
        } catch (Exception e) {
            Translatable message = new MessageKey("Msg|FailedToRemove", file);
            if (e instanceof AccessDeniedException) {
                message = new FormattedMessage("{0} ({1})", message, new MessageKey("Msg|AccessDenied"));
            }
            throw new AppException(message, e);
        }
    }

    /**
     * Deletes the given directory and its content.
     * Only deletes the directory when it really exists.
     *
     * @param dir   Directory to delete
     * @throws AppException when deleting fails
     */
    public static void deleteDirectory(final File dir)
            throws AppException {

        // Missing paths and plain files return without error.
        if (!dir.isDirectory()) {
            return;
        }
        // The boolean result is ignored; leftover content makes the delete below fail instead.
        cleanDirectory(dir);
        deleteFile(dir);
    }

    /**
     * Cleans up a directory. Deletes the content of the directory.
     * The directory itself will not be deleted.
     *
     * @param dir               Directory to clean up
     * @throws AppException     when cleaning up fails
     */
    public static boolean cleanDirectory(final File dir)
            throws AppException {

        return cleanDirectory(dir, null);
    }

    /**
     * Cleans up a directory. Deletes the content of the directory.
     * The directory itself will not be deleted.
     *
     * @param dir               Directory to clean up
     * @param cancellable               Cancellable task
     * @throws AppException     when cleaning up fails
     */
    public static boolean cleanDirectory(final File dir, final Cancellable cancellable)
            throws AppException {

        try {
            // Any IOException from deleting a child is wrapped, with the access-denied note when
            // it applies.
            return cleanDirectoryContents(dir, cancellable);
        } catch (Exception e) {
            Translatable message = new MessageKey("Msg|FailedToCleanUpDirectory", dir);
            if (e instanceof AccessDeniedException) {
                message = new FormattedMessage("{0} ({1})", message, new MessageKey("Msg|AccessDenied"));
            }
            throw new AppException(message, e);
        }
    }

    /**
     * Reads a string from an input stream. The stream will be closed after reading.
     *
     * @param inputStream   Input stream
     * @param charset       Character set to use (NULL for UTF-8)
     * @return              Text read from the stream
     * @throws IOException  when reading the input stream fails
     */
    public static String readText(final InputStream inputStream, final Charset charset)
            throws IOException {

        final Charset actualCharset;
        if (charset == null) {
            actualCharset = StandardCharsets.UTF_8;
        } else {
            actualCharset = charset;
        }
        // Closing the reader also closes the caller's input stream.
        try (
                final BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, actualCharset))
        ) {
            final StringBuilder responseStrBuilder = new StringBuilder();
            final int bufferSize = 2048;
            char[] buffer= new char[bufferSize];
            int charsRead;
            while((charsRead = streamReader.read(buffer, 0, bufferSize)) != -1) {
                responseStrBuilder.append(buffer, 0, charsRead);
            }
            return responseStrBuilder.toString();
        }
    }

    /**
     * Reads a number of lines from the start of a file.
     * When the file contains less lines then all lines will be returned.
     *
     * @param file      File from which to read the lines
     * @param count     Number of lines to read
     * @param charset   Character set to use
     * @return          List of the first lines
     * @throws IOException  when reading from the file fails
     */
    public static List<String> readFirstLines(final File file, final int count, final Charset charset)
            throws IOException {

        try (
                final BufferedReader reader = Files.newBufferedReader(file.toPath(), charset)
        ) {
            final List<String> lines = new ArrayList<>();
            int i = 0;
            String line;
            // count is checked before reading, so a count of zero or less returns an empty list
            // without reading. Line terminators are stripped.
            while (i < count && (line = reader.readLine()) != null) {
                lines.add(line);
                i++;
            }
            return lines;
        }
    }

    /**
     * Reads a number of lines from the start of a input stream.
     * When the stream contains less lines then all lines will be returned.
     *
     * @param inputStream   Input stream from which to read the lines
     * @param count         Number of lines to read
     * @param charset       Character set to use (NULL for UTF-8)
     * @return              List of the first lines
     * @throws IOException  when reading from the stream fails
     */
    public static List<String> readFirstLines(final InputStream inputStream, final int count, final Charset charset)
            throws IOException {

        final Charset actualCharset;
        if (charset == null) {
            actualCharset = StandardCharsets.UTF_8;
        } else {
            actualCharset = charset;
        }
        try (
                final BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, actualCharset));
                ) {
            final List<String> lines = new ArrayList<>();
            int i = 0;
            String line;
            // Same as the File version; closing the reader closes the caller's stream too.
            while (i < count && (line = streamReader.readLine()) != null) {
                lines.add(line);
                i++;
            }
            return lines;
        }
    }

    private static boolean cleanDirectoryContents(final File dir, final Cancellable cancellable)
            throws IOException {

        // A missing folder counts as already clean; a plain file returns false.
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        // Cancellation is checked before starting, before each child and after each sub folder,
        // and returns false with the rest left in place.
        if (cancellable != null && cancellable.isCancelled()) {
            return false;
        }
        for (File child: listChildren(dir)) {
            if (cancellable != null && cancellable.isCancelled()) {
                return false;
            }
            if (child.isDirectory()) {
                // The nested result is ignored; a sub folder that is still non-empty makes the
                // Files.delete below throw.
                cleanDirectoryContents(child, cancellable);
                if (cancellable != null && cancellable.isCancelled()) {
                    return false;
                }
            }
            // Files.delete throws on failure, which aborts the whole cleanup.
            Files.delete(child.toPath());
        }
        // Re-lists the folder to confirm it really ended up empty.
        return listChildren(dir).isEmpty();
    }

    private static List<File> collectFiles(final File fileOrFolder, final ListMode mode) {
        final List<File> resultList = new ArrayList<>();
        // A folder is added before its contents, so results come in pre-order.
        if (fileOrFolder.isFile() && (mode == ListMode.FILES_ONLY || mode == ListMode.FILES_AND_DIRECTORIES)) {
            resultList.add(fileOrFolder);
        } else if (fileOrFolder.isDirectory() && (mode == ListMode.DIRECTORIES_ONLY || mode == ListMode.FILES_AND_DIRECTORIES)) {
            resultList.add(fileOrFolder);
        }
        if (fileOrFolder.isDirectory()) {
            // An unreadable folder contributes no children.
            for (File child: listChildren(fileOrFolder)) {
                resultList.addAll(collectFiles(child, mode));
            }
        }
        return resultList;
    }

    ////// Inner classes

    private static class AcceptAllFilter implements FileFilter {

        @Override
        public boolean accept(final File file) {
            // Accepts every entry, so copyDirectory copies the full tree.
            return true;
        }

    }

}
