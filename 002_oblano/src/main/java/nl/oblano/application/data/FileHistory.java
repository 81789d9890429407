package nl.oblano.application.data;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.ui.PropertiesFile;
import nl.oblano.event.EventSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a history of files.
 * The number of files in the history can be limited.
 */
public class FileHistory extends EventSource {

    /**
     * The logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(FileHistory.class);

    /**
     * The file to store the history.
     */
    private final File file;

    /**
     * The property file storing the history.
     */
    private final PropertiesFile store;

    /**
     * The maximum number of entries in the history.
     */
    private int maxEntries = 20;


    /**
     * Constructs a FileHistory instance using the given file as backend.
     * @param file the file to store the history
     */
    public FileHistory(final File file) {
        // A null file is rejected with IllegalArgumentException.
        this.store = new PropertiesFile();
        if (file == null) {
            throw new IllegalArgumentException("File is null");
        }
        this.file = file;
    }


    /**
     * Returns the files in the history.
     * @param key the key for the list of files in the history
     * @return the files in the history
     */
    public List<File> getFiles(final String key) {
        // The history is reloaded from disk on every call. Missing files are skipped but stay in
        // the store, and at most maxEntries existing files are returned.
        load();
        List<File> result = new ArrayList<>();
        for (File f: readFiles(key)) {
            if (f.exists() && (result.size() < maxEntries)) {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * Adds a file to the history.
     * @param key the key for the list of files in the history
     * @param file the file to add
     */
    public void addFile(final String key, File file) {

        try {
            // The canonical form keeps one entry per file even when it is reached through
            // different paths. If resolving it fails, the absolute path is used instead.
            file = file.getCanonicalFile();
        } catch (Exception ignored) {
            file = file.getAbsoluteFile();
        }

        load();
        // Nothing is written or fired when the file is already first in the list.
        String lastHistory = store.getValue(key + ".1");
        if ((lastHistory != null) && (lastHistory.equals(file.getPath()))) {
            return;
        }

        // Make sure the file will be added in front of the list

        List<File> files = readFiles(key);
        // Removing the file first keeps it listed only once after it moves to the front.
        files.remove(file);
        files.add(0, file);

        // Clear the list

        for (String k: store.getMatchingKeys(key + ".*")) {
            store.remove(k);
        }

        int index = 0;
        for (File f: files) {
            // Indices start at 1 and stay contiguous, because readFiles stops at the first gap.
            store.setValue(key + "." + (index + 1), f.getAbsolutePath());
            index++;
            // Up to maxEntries + 3 paths are stored (23 by default), so getFiles can still return
            // maxEntries entries when up to three stored files no longer exist.
            if (index >= maxEntries + 3) {
                break;
            }
        }

        // Save the parent as the default folder

        if (file.isFile()) {
            // This happens only for a regular file; adding a directory leaves the saved folder
            // unchanged.
            setFolder(key, file.getParentFile());
        }

        save();
        post(new HistoryChangeEvent(this, key));
    }

    /**
     * Saves the folder for the specified key.
     * @param key the key for the list of files in the history
     * @param folder the folder to save
     */
    public void setFolder(final String key, final File folder) {
        // This only updates the in-memory store, which reaches disk on the next save in addFile or
        // clearFiles.
        store.setValue("Folder." + key, folder.getAbsolutePath());
    }

    /**
     * Returns the saved folder for the specified key.
     * @param key the key for the list of files in the history
     * @return the saved folder, or null if there is not a folder for the key
     */
    public File getFolder(final String key) {
        String path = store.getValue("Folder." + key);
        if (path != null) {
            File folder = new File(path);
            // A saved path that is no longer a directory gives null.
            if (folder.isDirectory()) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Clears the files in the history for the given key.
     * @param key the key of the history to clear
     */
    public void clearFiles(final String key) {
        load();
        for (String k: store.getMatchingKeys(key + ".*")) {
            store.remove(k);
        }
        store.remove("Folder." + key);
        save();
        post(new HistoryChangeEvent(this, key));
    }


    // PRIVATE METHODS *************************************************************************************************

    /**
     * Returns the list of files for the specified key.
     * @param key the key for the list of files in the history
     * @return the list of files for the specified key
     */
    private List<File> readFiles(final String key) {

        final List<File> result = new ArrayList<>();

        int index = 0;
        while (true) {
            index++;
            String indexKey = key + "." + index;
            String fileName = store.getValue(indexKey);
            // Reading stops at the first missing or empty index, and later indices are ignored. A
            // duplicate path keeps its first position.
            if ((fileName != null) && (!fileName.isEmpty())) {
                File f = new File(fileName);
                if (!result.contains(f)) {
                    result.add(f);
                }
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Loads the history store.
     */
    private void load() {
        try {
            if (file.exists()) {
                // A missing file leaves the store as it is. Load and save failures are logged, not
                // thrown.
                store.loadProperties(file);
            }
        } catch (Exception e) {
            logger.error(null, e);
        }
    }

    /**
     * Saves the store to file.
     */
    private void save() {
        try {
            store.save(file);
        } catch (Exception e) {
            logger.error(null, e);
        }
    }


    // INNER CLASSES ***************************************************************************************************

    /**
     * This class represents an event indicating that a list of files in the history has changed.
     */
    public static class HistoryChangeEvent extends EventObject {

        /**
         * The key to the list of files that changed.
         */
        private final String key;

        /**
         * Constructs a HistoryChangeEvent instance.
         * @param source the source of the event
         * @param key a key to the list of files that changed
         */
        public HistoryChangeEvent(final FileHistory source, final String key) {
            super(source);
            this.key = key;
        }

        /**
         * The key to the list of files that changed.
         * @return the key to the list of files that changed
         */
        public String getKey() {
            return key;
        }
    }

}
