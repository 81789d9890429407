/*
 * Key-value settings held in memory by a PropertiesFile, optionally loaded from a file at
 * construction and written back only by save. The typed getters and setters delegate to the store,
 * and each getter has a variant that takes a default value. The class is also an EventSource,
 * though its own setters post nothing.
 */
package nl.oblano.application.data;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import nl.oblano.event.EventSource;
import nl.oblano.application.ui.PropertiesFile;
import nl.oblano.util.AppException;

/**
 * This class implements methods for storing data at a persistent level.
 *
 *
 */
public class Settings extends EventSource {

    // Constants
    // ---------

    private static final Logger LOGGER = LoggerFactory.getLogger(Settings.class);

    // Instance variables
    // ------------------

    private final File file;
    private final PropertiesFile store;

    // Constructors
    // ------------

    /**
     * Creates a new storage instance without a persistent storage file.
     */
    public Settings() {
        // With no file, save always throws IllegalStateException.
        this(null);
    }

    public Settings(final File f) {
        this.file = f;
        this.store = new PropertiesFile();
        try {
            // A missing file simply leaves the store empty; load errors are logged and swallowed,
            // so a bad file does not stop construction.
            if (file != null && file.exists()) {
                store.loadProperties(file);
            }
        } catch (final Exception ex) {
            LOGGER.error(null, ex);
        }
    }

    // Methods
    // -------

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }


    // Public methods
    // --------------

    /**
     * Returns the file used for storing the data.
     * @return the properties file
     */
    public File getFile() {
        return file;
    }

    public PropertiesFile getStore() {
        return store;
    }


    // Public storage methods
    // ----------------------

    public void save() throws IllegalStateException, AppException {
        // Changes made through the setters stay in memory only until this call.
        if (file == null) {
            throw new IllegalStateException("File is null");
        }
        store.save(file);
    }

    public String getString(final String key) {
        // An absent key gives null here; the int and boolean variants default to 0 and false.
        return getString(key, null);
    }

    public String getString(final String key, final String def) {
        return store.getValueOrDefault(key, def);
    }

    public void setString(final String key, final String value) {
        store.setValue(key, value);
    }

    public int getInt(final String key) {
        return getInt(key, 0);
    }

    public int getInt(final String key, final int def) {
        return store.getInt(key, def);
    }

    public void setInt(final String key, int value) {
        store.setInt(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return store.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        store.setBoolean(key, value);
    }

    /**
     * defValClass gives the enum type for the lookup, and def is passed through as the fallback.
     */
    public <T extends Enum<T>> T getEnum(Class<T> defValClass, String key, T def) {
        return store.getEnum(defValClass, key, def);
    }

    public void setEnum(String key, Enum<?> e) {
        store.setEnum(key, e);
    }

    public void remove(String key) {
        store.remove(key);
    }

}
