package nl.oblano.application.ui;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import nl.oblano.util.AppException;
import nl.oblano.util.TextUtils;
import nl.oblano.util.XmlFileIO;

import org.jdom2.Attribute;
import org.jdom2.DocType;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * This class provides methods to read and write a property file. The property file is an XML file containing
 * {@code property} elements. Each {@code property} element is a key-value pair. This type of file is often used
 * to store application data.
 */
public class PropertiesFile extends XmlFileIO {

    private final Properties properties;


    /**
     * Constructor.
     */
    public PropertiesFile() {
        super();
        try {
            registerEntity("-//OblaNo//Properties//EN",
                           ApplicationFiles.getPropertiesDtd().toURI().toURL());
        } catch (final MalformedURLException e) {
            // do nothing
        }
        properties = new Properties();
    }


    /**
     * Loads the property values from a property file.
     * @param file the file to load
     */
    public void loadProperties(final File file) throws AppException {
        // Merges into the current values. Keys from the file overwrite existing keys, and keys
        // absent from the file are kept.
        final Document doc = load(file);
        final Properties props = readProperties(doc);
        properties.putAll(props);
    }


    /**
     * Writes the property values to a property file.
     * @param file the file to write
     */
    public void save(final File file) throws AppException {
        final Element rootEl = new Element("properties");
        final Document doc = new Document(rootEl);
        // The system id is only the DTD file name, so the saved file refers to the DTD relative to
        // its own location.
        doc.setDocType(new DocType("properties", "-//OblaNo//Properties//EN",
                                   ApplicationFiles.getPropertiesDtd().getName()));

        // Copying the keys into a TreeSet writes properties in sorted key order, giving stable
        // file contents between saves.
        final Set<String> props = new TreeSet<>((Set<String>)(Set)properties.keySet());
        for (final String key: props) {
            Element propertyEl = new Element("property");
            propertyEl.setAttribute(new Attribute("name", key));
            propertyEl.setAttribute(new Attribute("value", (String)properties.get(key)));
            rootEl.addContent(propertyEl);
        }
        save(file, doc);
    }


    /**
     * Checks if a given property exists.
     * @param key the name of the property to look for
     * @return {@code true} if the property exists
     */
    public boolean contains(final String key) {
        return properties.containsKey(key);
    }


    /**
     * Removes a property.
     * @param key the name of the property to remove
     */
    public void remove(final String key) {
        properties.remove(key);
    }


    /**
     * Renames a property.
     * @param oldKey name of the property to rename
     * @param newKey new name of the property
     * @return {@code true} if the property is renamed
     */
    public boolean renameProperty(final String oldKey, final String newKey) {
        // Refuses to overwrite an existing newKey. The copied value passes through getValue, so it
        // is stored trimmed.
        if (contains(oldKey) && !contains(newKey)) {
            setValue(newKey, getValue(oldKey));
            remove(oldKey);
            return true;
        }
        return false;
    }


    /**
     * Returns the names of the all the properties.
     * @return the names of all the properties
     */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        // Properties is hash based, so key order here is unspecified.
        for (final String key: (Set<String>)(Set)properties.keySet()) {
            keys.add(key);
        }
        return keys;
    }


    /**
     * Returns the names of the all the properties matching a given pattern.
     * @param pattern the pattern to match
     * @return the names of all the matching properties
     */
    public List<String> getMatchingKeys(final String pattern) {
        List<String> keys = new ArrayList<>();
        for (final String key: (Set<String>)(Set)properties.keySet()) {
            if (TextUtils.matchesGlob(pattern, key)) {
                keys.add(key);
            }
        }
        return keys;
    }


    /**
     * Returns the value of a property.
     * @param key the name of the property
     * @return the value of the property ({@code null} if the property is not found).
     * @see #getValueOrDefault
     */
    public String getValue(final String key) {
        return getValueOrDefault(key, null);
    }


    /**
     * Returns the value of a property or a default value if the property is not found.
     * @param key          the name of the property
     * @param defaultValue the default value
     * @return the value of the property
     */
    public String getValueOrDefault(final String key, final String defaultValue) {
        final String value = (String)properties.get(key);
        if (value == null) {
            return defaultValue;
        } else {
            // Values are returned trimmed. Example: " blue " gives "blue".
            return value.trim();
        }
    }


    /**
     * Sets the property value.
     * @param key   the name of the property
     * @param value the value of the property
     */
    public void setValue(final String key, final String value) {
        // Properties rejects null keys and values with NullPointerException, so setValue(key,
        // null) throws instead of removing the key.
        properties.put(key, value);
    }


    /**
     * Returns the value of a property as an {@code int}. Also returns the default value if the property does not exist
     * or is not an integer type.
     * @param key          the name of the property
     * @param defaultValue the default value
     * @return the value of the property
     */
    public int getInt(final String key, final int defaultValue) {
        final String value = (String)properties.get(key);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        } else {
            try {
                // Unlike getValue, the value is not trimmed first. Example: " 5" fails to parse
                // and gives defaultValue.
                return Integer.parseInt(value);
            } catch (final Exception e) {
                return defaultValue;
            }
        }
    }


    /**
     * Sets the property value.
     * @param key   the name of the property
     * @param value the value of the property
     */
    public void setInt(final String key, final int value) {
        properties.put(key, String.valueOf(value));
    }


    /**
     * Returns the value of a property as a {@code boolean}. Also returns the default value if the property does not
     * exist or is not a boolean type.
     * @param key          the name of the property
     * @param defaultValue the default value
     * @return the value of the property
     */
    public boolean getBoolean(final String key, final boolean defaultValue) {
        final String value = (String)properties.get(key);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        } else {
            final String trimmed = value.trim();
            for (String s : TRUE_STRINGS) {
                if (trimmed.equalsIgnoreCase(s)) {
                    return true;
                }
            }
            for (String s : FALSE_STRINGS) {
                if (trimmed.equalsIgnoreCase(s)) {
                    return false;
                }
            }
            return defaultValue;
        }
    }


    /**
     * Sets the property value.
     * @param key   the name of the property
     * @param value the value of the property
     */
    public void setBoolean(final String key, final boolean value) {
        // Keeps the spelling style of the stored value: the position of a match in either array is
        // reused to pick the new string. This relies on the two arrays being paired by position
        // and equal in length.
        int index = 0;
        final String raw = (String)properties.get(key);
        if (raw != null) {
            final String trimmed = raw.trim();
            // A match at position 0 cannot be told apart from no match, so searching continues;
            // position 0 is also the choice for a missing or unrecognised value.
            for (int i = 0; i < TRUE_STRINGS.length && index == 0; i++) {
                if (trimmed.equalsIgnoreCase(TRUE_STRINGS[i])) {
                    index = i;
                }
            }
            for (int i = 0; i < FALSE_STRINGS.length && index == 0; i++) {
                if (trimmed.equalsIgnoreCase(FALSE_STRINGS[i])) {
                    index = i;
                }
            }
        }
        if (value) {
            properties.put(key, TRUE_STRINGS[index]);
        } else {
            properties.put(key, FALSE_STRINGS[index]);
        }
    }


    /**
     * Returns the value of a property as an enum. Returns the default value if the property does not exist.
     * @param enumType     the type of the enum
     * @param key          the name of the property
     * @param defaultValue the default value
     * @return the value of the property
     */
    public <T extends Enum<T>> T getEnum(final Class<T> enumType, final String key, final T defaultValue) {
        final String value = getValue(key);
        if (value != null) {
            // Unlike getInt and getBoolean, an unknown name is not replaced by the default.
            // Enum.valueOf throws IllegalArgumentException.
            return Enum.valueOf(enumType, value);
        } else {
            return defaultValue;
        }
    }


    /**
     * Sets the property value.
     * @param key   the name of the property
     * @param value the value of the property
     */
    public void setEnum(final String key, final Enum<?> value) {
        setValue(key, value.name());
    }


    private static Properties readProperties(final Document doc) {

        final Properties props = new Properties();
        final Element rootEl = doc.getRootElement();
        final List list = rootEl.getChildren("property");

        for (final Object o: list) {
            final Element el = (Element)o;
            final String name = el.getAttributeValue("name");
            final String value = el.getAttributeValue("value");
            // Both attributes must be present. Properties rejects a null name or value with
            // NullPointerException.
            props.put(name, value);
        }
        return props;
    }

}
