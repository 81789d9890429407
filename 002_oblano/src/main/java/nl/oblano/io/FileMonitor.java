package nl.oblano.io;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;
import nl.oblano.util.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors registered files for changes.
 */
public final class FileMonitor extends Thread {

    public enum ChangeType {

        ADDED, DELETED, CHANGED, UNCHANGED

    }

    private static final Logger logger = LoggerFactory.getLogger(FileMonitor.class);

    private final boolean useCanonicalPaths;
    private final Map<FileKey, FileEntry> entries;
    private final EventSource listeners;
    private int intervalMs;
    private volatile boolean cancelled;

    public FileMonitor(final boolean useCanonicalPaths) {
        super();

        setName("File Monitor");
        // As a daemon thread the monitor does not keep the JVM running.
        setDaemon(true);

        // When the file system ignores case, keys compare with File.equals, which follows the
        // platform's case rules. Canonical matching is then forced off.
        if (Platform.isCaseSensitiveFileSystem()) {
            this.useCanonicalPaths = useCanonicalPaths;
        }
        else {
            this.useCanonicalPaths = false;
        }

        entries = new ConcurrentHashMap<>();
        listeners = new EventSource();
        // Default pause of 2 seconds between checks.
        intervalMs = 2000;
    }

    /**
     * Sets the interval between checks.
     *
     * @param intervalMs the interval in milliseconds
     */
    public void setInterval(final int intervalMs) {
        // Read before every sleep, so a new value takes effect after the current check.
        this.intervalMs = intervalMs;
    }

    /**
     * Registers the list of files.
     *
     * @param files collection of files
     */
    public synchronized void registerAll(final List<File> files) {
        for (final File file : files) {
            register(file);
        }
    }

    /**
     * Registers a file.
     *
     * @param file the file
     */
    public synchronized void register(final File file) {
        if (file == null) {
            throw new IllegalArgumentException("File is null");
        }
        // Registering the same file twice increments a count, and it takes two unregister calls to
        // remove it.
        final FileKey key = new FileKey(file, useCanonicalPaths);
        FileEntry fr = entries.get(key);
        if (fr == null) {
            // -1 marks a file that is absent or fails the canonical check. detectChange treats a
            // move away from -1 as ADDED.
            long lm = -1;
            if (isValidFile(file, useCanonicalPaths)) {
                lm = file.lastModified();
            }
            entries.put(key, new FileEntry(lm));
        }
        else {
            fr.count = fr.count + 1;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(getName() + " registered " + file + " (info is " + entries.get(key) + ")");
        }
    }

    /**
     * Unregisters the list of files.
     *
     * @param files collection of files
     */
    public synchronized void unregisterAll(final List<File> files) {
        for (final File file : files) {
            unregister(file);
        }
    }

    /**
     * Unregisters a file.
     *
     * @param file the file
     */
    public synchronized void unregister(final File file) {
        if (file == null) {
            // Null is ignored here, while register rejects it.
            return;
        }
        final FileKey key = new FileKey(file, useCanonicalPaths);
        FileEntry fr = entries.get(key);
        if (fr != null) {
            fr.count = fr.count - 1;
            // Unregistering a file that is not registered does nothing.
            if (fr.count < 1) {
                entries.remove(key);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(getName() + " unregistered " + file + " (info is " + entries.get(key) + ")");
        }
    }

    /**
     * Clears all monitored files.
     */
    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Cancels monitoring.
     */
    public void cancel() {
        cancelled = true;
        if (logger.isDebugEnabled()) {
            logger.debug(getName() + " cancelled");
        }
    }

    /**
     * Adds a listener for file changes.
     *
     * @param listener the listener
     */
    public void addListener(final EventListener listener) {
        listeners.register(listener);
    }

    /**
     * Removes a listener for file changes.
     *
     * @param listener the listener
     */
    public void removeListener(final EventListener listener) {
        listeners.unregister(listener);
    }

    public String describe() {
        final StringBuilder sb = new StringBuilder();
        // Iterates over a copy, so registrations made meanwhile do not disturb the loop.
        for (FileKey key : snapshotKeys()) {
            sb.append(key.file).append(" - ").append(entries.get(key)).append("\n");
        }
        return sb.toString();
    }

    @SuppressWarnings("SleepWhileInLoop")
    @Override
    public void run() {
        if (logger.isDebugEnabled()) {
            logger.debug(getName() + " started");
        }
        // Create lists for holding events
        final List<File> added = new ArrayList<>();
        final List<File> deleted = new ArrayList<>();
        final List<File> changed = new ArrayList<>();
        // Repeat check and event firing while thread is not interrupted
        while (!isInterrupted() && !cancelled) {
            // Check each file for change
            for (final FileKey key : snapshotKeys()) {

                final ChangeType ct = detectChange(key);
                // Skip if file has been unregistered in the mean time
                if (ct == null) {
                    continue;
                }
                if (logger.isDebugEnabled() && (ct != ChangeType.UNCHANGED)) {
                    logger.debug(ct + " " + key.file);
                }
                if (ct == ChangeType.ADDED) {
                    added.add(key.file);
                }
                else if (ct == ChangeType.DELETED) {
                    deleted.add(key.file);
                }
                else if (ct == ChangeType.CHANGED) {
                    changed.add(key.file);
                }

                // Break loop if cancelled
                if (cancelled) {
                    break;
                }
            }
            // Fire event only if a list is not empty
            if (!(added.isEmpty() && deleted.isEmpty() && changed.isEmpty())) {
                // Listeners are only called when at least one file was added, deleted or changed
                // in this round.
                listeners.post(new FileChangedEvent(this, added, deleted, changed));
            }
            // Reset lists
            added.clear();
            deleted.clear();
            changed.clear();
            // Put thread to sleep
            try {
                sleep(intervalMs);
            }
            catch (final InterruptedException e) {
                // An interrupt during the pause ends monitoring.
                break;
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(getName() + " stopped");
        }
    }

    private List<FileKey> snapshotKeys() {
        return new ArrayList<>(entries.keySet());
    }

    /**
     * Returns null when the key was unregistered after the snapshot was taken. Otherwise the
     * stored time is updated, so each transition is reported only once.
     */
    private ChangeType detectChange(final FileKey key) {

        long lm = -1;
        if (isValidFile(key.file, useCanonicalPaths)) {
            lm = key.file.lastModified();
        }

        final FileEntry fr = entries.get(key);
        if (fr == null) {
            return null;
        }
        final long oldLm = fr.lastModified;

        // Check for changes
        if (oldLm == lm) {
            return ChangeType.UNCHANGED;
        }
        else {
            // Stored before classifying, so the next check compares against this value.
            fr.lastModified = lm;
            if (oldLm == -1) {
                return ChangeType.ADDED;
            }
            else if (lm == -1) {
                return ChangeType.DELETED;
            }
            else {
                return ChangeType.CHANGED;
            }
        }
    }

    /**
     * When canonical paths are required, a file only counts as present if its path equals its
     * canonical path. Any other spelling is treated as absent (-1).
     */
    private static boolean isValidFile(final File file, final boolean mustBeCanonical) {
        if (!file.exists()) {
            return false;
        }
        try {
            if (!mustBeCanonical) {
                return true;
            }
            return file.getPath().equals(file.getCanonicalPath());
        }
        catch (final Exception ex) {
            return false;
        }
    }

    /**
     * Monitored file.
     */
    private static class FileEntry {

        long lastModified;
        int count;

        FileEntry(final long lastModified) {
            this.lastModified = lastModified;
            this.count = 1;
        }

        @Override
        public String toString() {
            // Shows only the registration count, as used in the debug log.
            return "" + count;
        }

    }

    /**
     * Key in file map.
     */
    private static class FileKey {

        File file;
        String path;

        /**
         * With useCanonical, path holds the File's path string, and equality and hashing go by
         * that string. Otherwise they go by File.equals and File.hashCode.
         */
        FileKey(final File file, final boolean useCanonical) {
            this.file = file;
            if (useCanonical) {
                this.path = file.getPath();
            }
        }

        @Override
        public int hashCode() {
            if (path != null) {
                return path.hashCode();
            }
            else {
                return file.hashCode();
            }
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof FileKey) {
                final FileKey key = (FileKey) obj;
                if (path != null) {
                    return path.equals(key.path);
                }
                else {
                    return file.equals(key.file);
                }
            }
            else {
                return false;
            }
        }

    }

    /**
     * An event that registers a change in the file system.
     */
    public static class FileChangedEvent extends EventObject {

        private final List<File> added;
        private final List<File> deleted;
        private final List<File> changed;

        /**
         * Creates an event with source FileMonitor.
         *
         * @param source  the file monitor
         * @param added   list of files that are added
         * @param deleted list of files no longer in the file system
         * @param changed list of files that have changed since the last check
         */
        public FileChangedEvent(final FileMonitor source,
                                final List<File> added,
                                final List<File> deleted,
                                final List<File> changed) {
            super(source);
            this.added = added;
            this.deleted = deleted;
            this.changed = changed;
        }

        /**
         * Returns if the file is affected by this event.
         *
         * @param file the file
         * @return {@code true} if affected; {@code false} otherwise
         */
        public boolean affects(final File file) {
            // Matching uses File.equals through List.contains.
            return added.contains(file) || deleted.contains(file) || changed.contains(file);
        }

        /**
         * Returns the list of removed files.
         *
         * @return the list of removed files
         */
        public List<File> getDeleted() {
            return deleted;
        }

        /**
         * Returns the list of changed files.
         *
         * @return the list of changed files
         */
        public List<File> getChanged() {
            return changed;
        }

    }

}
