/*
 * Describes one download step: copying a remote file to a local file, or creating a local
 * directory. The constructor used fixes the kind and sets only that kind's fields; the other
 * fields stay null.
 */
package nl.oblano.fth.remote;

import java.io.File;

import nl.oblano.fth.data.RemoteFile;

/**
 * Data structure for a download instruction for copying a file or creating a directory.
 */
public final class DownloadItem {

    public enum DownloadAction {
        COPY, MAKE_DIRECTORY
    }

    private final DownloadAction type;
    private RemoteFile sourceFile;
    private File targetFile;
    private File directory;

    /**
     * Constructor for a copy action.
     */
    public DownloadItem(final RemoteFile sourceFile, final File targetFile) {
        this.type = DownloadAction.COPY;
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
    }

    /**
     * Constructor for a directory.
     */
    public DownloadItem(final File directory) {
        this.type = DownloadAction.MAKE_DIRECTORY;
        this.directory = directory;
    }

    public DownloadAction getType() {
        return type;
    }

    public RemoteFile getSourceFile() {
        return sourceFile;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public File getDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        // Reads only the field that this kind sets: the remote file's name for a copy and the
        // directory's name otherwise, because the other field is null.
        if(type == DownloadAction.COPY) {
            return sourceFile.getName();
        } else {
            return directory.getName();
        }
    }

}
