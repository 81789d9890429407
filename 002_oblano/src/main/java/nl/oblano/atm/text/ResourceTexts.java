package nl.oblano.atm.text;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import nl.oblano.messages.EmptyBundle;
import nl.oblano.util.Locales;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text resources for texts containing {@code |} characters.
 */
public final class ResourceTexts {

    /**
     * Same lookup scheme as Texts, but with its own bundles, locale and missing-key log. Loading a
     * bundle in one class does not make it visible to the other.
     */
    private static final Logger logger = LoggerFactory.getLogger(ResourceTexts.class);

    /**
     * Newest bundle first, because loadBundle inserts at index 0. A bundle loaded later therefore
     * overrides keys of bundles loaded earlier.
     */
    private static final List<ResourceEntry> entries = new ArrayList<>();
    /**
     * Each missing key is logged at most once. The marker "bundles_empty" shares this list with
     * real keys.
     */
    private static final List<String> missingKeys = new ArrayList<>();
    private static final Map<Enum<?>, String> enumCache = new HashMap<>();
    private static Locale locale = Locales.getDefaultSupported();

    private ResourceTexts() {
    }

    /**
     * Sets the locale to use when looking up resources.
     *
     * @param newLocale the new locale
     */
    public static synchronized void setLocale(final Locale newLocale) {
        // Bundles are refetched only when the locale really changes. Setting the same locale again
        // costs nothing.
        if (!ResourceTexts.locale.equals(newLocale)) {
            ResourceTexts.locale = newLocale;
            reload();
        }
    }

    /**
     * Loads bundles by name.
     *
     * @param names bundle names
     */
    public static synchronized void loadBundles(final String... names) {
        for (final String name : names) {
            loadBundle(name);
        }
    }

    /**
     * Loads a bundle by name.
     *
     * @param name bundle name
     */
    public static synchronized void loadBundle(final String name) {
        // A name is registered once. Repeated calls keep the existing entry and its position.
        if (findEntry(name) != null) {
            return;
        }

        ResourceBundle bundle = fetchBundle(name, locale);
        // A failed fetch still registers the name with an empty bundle. A later reload retries the
        // fetch for the new locale.
        if (bundle == null) {
            bundle = new EmptyBundle();
        }
        entries.add(0, new ResourceEntry(name, bundle));
    }

    /**
     * Formats a message by key.
     *
     * @param key  the message key
     * @param args message parameters
     * @return the formatted message
     */
    public static synchronized String format(final String key, final Object... args) {
        final String text = resolve(key);
        // An empty resource text stays empty even when arguments are given.
        if (text.isEmpty()) {
            return "";
        }
        // Without arguments the text is returned unchanged, so quotes and braces in it are not
        // processed by MessageFormat.
        if (args.length == 0) {
            return text;
        }
        return MessageFormat.format(text, args);
    }

    /*
    Returns the resource text for the given key. If no resource is found, the key is returned.
     */
    private static String resolve(final String key) {
        // Only keys containing '|' are looked up. Anything else, and null, is treated as literal
        // text and returned as is.
        if (key == null || !key.contains("|")) {
            return key;
        }

        if (entries.isEmpty()) {
            if (!missingKeys.contains("bundles_empty")) {
                missingKeys.add("bundles_empty");
                logger.error("No text resources defined");
            }
            return key;
        }

        // The first entry that has the key wins.
        for (final ResourceEntry entry : entries) {
            final String text = entry.lookup(key);
            if (text != null) {
                return text;
            }
        }

        if (!missingKeys.contains(key)) {
            missingKeys.add(key);
            logger.warn("No resource found for key " + key);
        }
        // An unresolved key comes back unchanged. Callers can detect a miss by comparing the
        // result with the key.
        return key;
    }

    /*
    Reloads all bundles.
     */
    private static synchronized void reload() {
        // Bundles are replaced in place, so the override order set by loadBundle is kept across
        // locale changes.
        for (final ResourceEntry entry : entries) {
            ResourceBundle bundle = fetchBundle(entry.getName(), locale);
            if (bundle == null) {
                bundle = new EmptyBundle();
            }
            entry.setBundle(bundle);
        }
        enumCache.clear();
    }

    /*
    Returns the resource bundle with the given name and locale or null.
     */
    private static ResourceBundle fetchBundle(final String name, final Locale locale) {
        try {
            return ResourceBundle.getBundle(name, locale);
        } catch (final MissingResourceException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /*
    Returns the entry for the bundle with the given name.
    Returns null if no such bundle exists.
     */
    private static ResourceEntry findEntry(final String name) {
        for (final ResourceEntry entry : entries) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

}
