/*
 * Converts between local paths, path strings and root-first lists of name segments, builds copy
 * names not yet taken on disk, and tests whether two local or two remote entries differ in being a
 * file or a folder.
 */
package nl.oblano.fth.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.fth.data.RemoteFile;
import nl.oblano.io.FileUtils;

public final class FilePaths {

    /**
     * Converts a file into a list of segments.
     *
     * @param file a file
     * @return a list of segments
     */
    public static List<String> toSegments(File file) {
        final List<String> segments = new ArrayList<>();
        // Walks up the parents inserting each at the front, so the root ends up first; the topmost
        // entry goes in as its normalized path, not its name.
        while (file != null) {
            if (file.getParentFile() == null) {
                segments.add(0, FileUtils.normalizedPath(file));
            } else {
                segments.add(0, file.getName());
            }
            file = file.getParentFile();
        }
        return segments;
    }


    /**
     * Converts a list of segments into a file.
     *
     * @param segments a list of segments
     * @return a file
     */
    public static File toFile(final List<String> segments) {
        return new File(joinPath(segments));
    }


    public static String joinPath(final List<String> segments) {
        String path = String.join("/", segments);
        // A first segment of "/" gives "//home/x" for ["/", "home", "x"]; dropping one character
        // yields "/home/x".
        if (path.startsWith("//")) {
            path = path.substring(1);
        }
        return path;
    }


    public static String combine(final String folder, final String fileName) {
        String path = folder;
        // Folders "dir" and "dir/" both give "dir/a.txt" for a.txt, with no doubled slash.
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path + fileName;
    }


    public static String remoteParentPath(final RemoteFile file) {
        return parentPath(file.getPath());
    }


    public static String parentPath(final String path) {
        final File file = new File(path);
        final File parentFile = file.getParentFile();
        if (parentFile != null) {
            return FileUtils.normalizedPath(parentFile);
        } else {
            return null;
        }
    }


    public static String nameOf(final String path) {
        // The root is returned as is, since File.getName gives no name for it.
        if (path.equals("/")) {
            return path;
        } else {
            return new File(path).getName();
        }
    }


    public static File nextCopyFile(final File file) {
        String name = file.getPath();
        String extension = "";
        final int indexOfExtension = name.lastIndexOf('.');
        // A dot only counts as an extension when it comes after the last separator, so
        // "dir.v1/readme" keeps no extension.
        if (indexOfExtension > name.lastIndexOf(File.separatorChar)) {
            extension = name.substring(indexOfExtension);
            name = name.substring(0, indexOfExtension);
        }
        name += " - Copy";
        File nextFile = new File(name + extension);
        int i = 1;
        // For "dir/report.txt" the first try is "dir/report - Copy.txt", then "dir/report - Copy
        // (2).txt" and so on; i rises before use, so numbering starts at 2.
        while (nextFile.exists()) {
            i++;
            nextFile = new File(name + " (" + i + ")" + extension);
        }
        return nextFile;
    }


    public static boolean isDirectoryFileMismatch(final File file1, final File file2) {
        return file1.isDirectory() && file2.isFile() ||
                file1.isFile() && file2.isDirectory();
    }


    public static boolean isDirectoryFileMismatch(final RemoteFile file1, final RemoteFile file2) {
        return file1.isDirectory() && file2.isFile() ||
                file1.isFile() && file2.isDirectory();
    }

}
