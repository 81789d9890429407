package nl.oblano.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that controls the locking of a file.
 */
public class FileLockHandler {

    private static final Logger LOG = LoggerFactory.getLogger(FileLockHandler.class);

    ///// Instance variables

    private final String lockName;
    private final File lockFile;
    private RandomAccessFile randomAccessFile;
    private FileChannel channel;
    private FileLock fileLock;

    ///// Constructors/destructor

    public FileLockHandler(final String lockName, final File lockFile) {
        this.lockName = lockName;
        this.lockFile = lockFile;
        if (LOG.isDebugEnabled()) {
            LOG.debug("LockHandler <init> " + lockName + " -> lock file " + lockFile);
        }
    }

    ///// Public methods

    public File getLockFile() {
        return lockFile;
    }

    /**
     * Tries to acquire a lock.
     *
     * @return          TRUE   - if locking the file was successful
     *                  FALSE  - if locking the file failed (because it is locked by another instance)
     * @throws AppException when preparations for locking did not succeed
     */
    public synchronized boolean tryAcquire() throws AppException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Try to acquire lock for " + lockName);
        }
        // A holder that already has the lock returns true without reopening the file.
        if (isLocked()) {
            return true;
        }
        // Make sure the directory where to create the lock file exists
        FileUtils.createDirectory(lockFile.getParentFile());
        try {
            // Open the lock file
            randomAccessFile = new RandomAccessFile(lockFile, "rw");
            // Get its channel
            channel = randomAccessFile.getChannel();
            // Try to lock it without waiting
            fileLock = channel.tryLock();
            // Null means another process holds the lock. The opened file is closed again before
            // returning false. An overlapping lock in this JVM throws instead and lands in the
            // catch.
            if (fileLock == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Failed to acquire lock for " + lockName);
                }
                releaseResources();
                return false;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Successfully acquired lock for " + lockName);
            }
            // Makes the lock file readable and writable for its owner.
            lockFile.setReadable(true);
            lockFile.setWritable(true);
            return true;
        } catch (Exception e) {
            // Clears partial state so isLocked stays false after a failed attempt.
            releaseResources();
            throw new AppException(new MessageKey("Msg|FailedToCreateLockFile", lockFile), e);
        }
    }

    /**
     * Releases the lock.
     */
    public synchronized void release() throws IOException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Release lock for " + lockName);
        }
        // Releasing without holding the lock throws IllegalStateException.
        if (!isLocked()) {
            throw new IllegalStateException("Lock is null");
        }
        // Closing the channel releases the lock before the file is deleted.
        releaseResources();
        final Path lockPath = lockFile.toPath();
        // Files.delete throws if the lock file is already gone.
        Files.delete(lockPath);
    }

    public boolean isLocked() {
        return fileLock != null;
    }

    ///// Private methods

    private void releaseResources() {
        try {
            // Close errors are ignored so the remaining cleanup always runs.
            if (channel != null) channel.close();
        } catch (Exception e) {
            // Ignore
        }
        try {
            if (randomAccessFile != null) randomAccessFile.close();
        } catch (Exception e) {
            // Ignore
        }
        randomAccessFile = null;
        channel = null;
        // Clearing fileLock is what makes isLocked return false.
        fileLock = null;
    }

}
