/*
 * Classifies one local path against its remote counterpart for a site comparison and exposes the
 * results as labels for display. The constructor does all the work once. It wraps each side in a
 * relative-path entry and picks a FileState from presence and type. It picks a TimeState from
 * modification times only when that state is EQUAL, and a content label from sizes. Afterwards
 * only the resolved flag changes: resolve switches the three text getters to the updated or blank
 * labels and stops isTransferable from reporting true, while getFileState and hasDifferences keep
 * their original answers.
 */
package nl.oblano.fth.data;

import java.io.File;

import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

/**
 * Site structure compare data.
 */
public final class CompareData {

    /**
     * EQUAL means both sides exist and none of the type checks matched; it says nothing about time
     * or content.
     */
    public enum FileState {
        EQUAL, REMOTE_ONLY, REMOTE_MISSING, EMPTY_MAPS, DIFFERENT_TYPE
    }

    /**
     * Chosen from the sign of local minus remote time: a positive difference gives REMOTE_OLDER, a
     * negative one REMOTE_NEWER.
     */
    public enum TimeState {
        EQUAL, REMOTE_OLDER, REMOTE_NEWER
    }

    private static final Translatable equalText = Literals.literal("Text|Equal");
    private static final Translatable differentText = Literals.literal("Text|Different");
    private static final Translatable updatedText = Literals.literal("Text|Updated");
    private static final Translatable blankText = PlainText.EMPTY;

    private final SitePaths site;

    private final File localFile;
    private final RemoteFile remoteFile;
    private final FileEntry localEntry;
    private final FileEntry remoteEntry;

    private final FileState fileState;
    private final TimeState timeState;
    private final Translatable fileStateText;
    private final Translatable timeStateText;
    private final Translatable contentText;

    /**
     * Starts false; set by resolve and never cleared.
     */
    private boolean resolved;


    /**
     * Either file may be null; when both are null the state is REMOTE_ONLY because the local check
     * comes first. The entries take their base paths from site, so site must be non-null whenever
     * a file is.
     */
    public CompareData(final SitePaths site, final File localFile, final RemoteFile remoteFile) {

        this.site = site;

        this.localFile = localFile;
        this.remoteFile = remoteFile;
        if (localFile != null) {
            this.localEntry = new LocalEntry(site.getLocalDir(), localFile);
        } else {
            this.localEntry = null;
        }
        if (remoteFile != null) {
            this.remoteEntry = new RemoteEntry(site.getRemotePath(), remoteFile);
        } else {
            this.remoteEntry = null;
        }

        // File states
        if (localFile == null) {
            this.fileState = FileState.REMOTE_ONLY;
        } else {
            if (remoteFile == null) {
                this.fileState = FileState.REMOTE_MISSING;
            } else {
                // Catches a file against a directory on either side. Other combinations, including
                // ones where a side is neither file nor directory, fall through to EQUAL unless
                // both are directories.
                if ((localFile.isFile() && remoteFile.isDirectory()) || (localFile.isDirectory() && remoteFile.isFile())) {
                    this.fileState = FileState.DIFFERENT_TYPE;
                } else if (localFile.isDirectory() && remoteFile.isDirectory()) {
                    this.fileState = FileState.EMPTY_MAPS;
                } else {
                    this.fileState = FileState.EQUAL;
                }
            }
        }
        this.fileStateText = new EnumLabel<>(this.fileState);

        // Time states
        // The local time is truncated to whole seconds before comparing
        if (this.fileState == FileState.EQUAL) {
            // Example: a local time of 12,345 ms becomes 12,000. Against a remote time of 12,000
            // the difference is 0 and the state is EQUAL; against 13,000 it is -1,000 and the
            // state is REMOTE_NEWER. Both files are non-null here because EQUAL is only reached
            // with both present.
            long difference = (localFile.lastModified() / 1000L) * 1000 - remoteFile.getLastModifiedTime();
            if (difference < 0) {
                this.timeState = TimeState.REMOTE_NEWER;
            } else if (difference > 0) {
                this.timeState = TimeState.REMOTE_OLDER;
            } else {
                this.timeState = TimeState.EQUAL;
            }
            this.timeStateText = new EnumLabel<>(this.timeState);
        } else {
            this.timeState = null;
            this.timeStateText = blankText;
        }

        // File content
        if (localFile == null || remoteFile == null || localFile.isDirectory() || remoteFile.isDirectory()) {
            // Content is judged only for two non-directory entries, and only by comparing lengths,
            // so same-size files with different bytes still show equalText.
            this.contentText = blankText;
        } else {
            if (localFile.length() == remoteFile.getSize()) {
                this.contentText = equalText;
            } else {
                this.contentText = differentText;
            }
        }

    }

    public SitePaths getSite() {
        return this.site;
    }

    public File getLocalFile() {
        return this.localFile;
    }

    public RemoteFile getRemoteFile() {
        return this.remoteFile;
    }

    public FileEntry getLocalEntry() {
        return this.localEntry;
    }

    public FileEntry getRemoteEntry() {
        return this.remoteEntry;
    }

    public FileState getFileState() {
        return this.fileState;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void resolve() {
        this.resolved = true;
    }

    public Translatable getFileStateText() {
        if (resolved) {
            return updatedText;
        }
        return fileStateText;
    }

    public Translatable getTimeStateText() {
        if (resolved) {
            return blankText;
        }
        return timeStateText;
    }

    public Translatable getContentText() {
        if (resolved) {
            return blankText;
        }
        return contentText;
    }

    /**
     * Because timeState is null for every state other than EQUAL, the second test also holds
     * whenever the first does. contentText is compared by reference, which works since it always
     * holds one of the shared constants. Unlike the text getters, this ignores resolved.
     */
    public boolean hasDifferences() {
        return fileState != FileState.EQUAL
               || timeState != TimeState.EQUAL
               || contentText == differentText;
    }

    public boolean isTransferable() {
        // Two directories and any resolved entry are never offered for transfer; otherwise the
        // rule matches hasDifferences.
        if (resolved || fileState == FileState.EMPTY_MAPS) {
            return false;
        }
        return fileState != FileState.EQUAL
               || timeState != TimeState.EQUAL
               || contentText == differentText;
    }

}
