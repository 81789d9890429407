/*
 * Keeps a static, ordered list of named resource bundles for the current locale and resolves
 * bar-separated keys against them, formatting the result with MessageFormat. addBundle adds a
 * bundle only once per name and puts it at the front of the list, and setLocale reloads every
 * bundle in place. A key without '|', and a key that no bundle holds, comes back unchanged. A
 * missing key is logged only the first time it is seen. The public methods synchronize on the
 * class.
 */
package nl.oblano.atm.text;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import nl.oblano.core.EmptyBundle;
import nl.oblano.text.Messages;
import nl.oblano.util.Locales;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourceManager {

    private static final Logger LOG = LoggerFactory.getLogger(ResourceManager.class);
    /**
     * Searched front to back; addBundle inserts at index 0, so a bundle added later overrides
     * earlier ones for the same key.
     */
    private static final List<ResourceEntry> entries;
    /**
     * Keys already logged as missing, plus a marker for the no-bundles case, so each warning
     * appears once; nothing ever removes entries, so the list only grows.
     */
    private static final List<String> warnedKeys;
    private static final Map<Enum<?>, String> enumNames;

    private static Locale locale;


    static {
        entries = new ArrayList<>();
        warnedKeys = new ArrayList<>();
        enumNames = new HashMap<>();
        locale = Locales.getDefault();
    }

    private ResourceManager() {
    }

    /**
     * Sets the locale.
     * The resource bundles will be reloaded to the new locale.
     * @param locale the locale
     */
    public static synchronized void setLocale(final Locale locale) {
        if (!ResourceManager.locale.equals(locale)) {
            ResourceManager.locale = locale;
            reload();
        }
    }

    public static synchronized void addBundles(final String... bundleNames) {
        for (final String name: bundleNames) {
            addBundle(name);
        }
    }

    public static synchronized void addBundle(final String bundleName) {
        if (findEntry(bundleName) != null) {
            return;
        }
        // A bundle that fails to load becomes an empty bundle, so the entry still exists and
        // reload tries it again on the next locale change.
        ResourceBundle bundle = Messages.loadBundleFor(bundleName, locale);
        if (bundle == null) {
            bundle = new EmptyBundle();
        }
        entries.add(0, new ResourceEntry(bundleName, bundle));
    }

    public static synchronized String format(final String key, final Object... args) {
        final String text = resolve(key);
        // An empty resolved text returns "" at once; with no arguments the text is returned raw,
        // so MessageFormat quoting such as doubled apostrophes is not applied.
        if (text.length() == 0) {
            return "";
        }
        if (args.length == 0) {
            return text;
        } else {
            return MessageFormat.format(text, args);
        }
    }

    private static String resolve(final String key) {
        if (key == null) {
            return key;
        }
        // Only keys containing '|' are looked up in the bundles.
        if (!key.contains("|")) {
            return key;
        }
        if (entries.isEmpty()) {
            if (!warnedKeys.contains("bundles_empty")) {
                warnedKeys.add("bundles_empty");
                LOG.error("No text resources defined");
            }
            return key;
        }
        // The first bundle holding the key wins: with bundles added as A and then B, B is searched
        // first.
        for (final ResourceEntry e: entries) {
            final String str = e.lookup(key);
            if (str != null) {
                return str;
            }
        }
        if (!warnedKeys.contains(key)) {
            warnedKeys.add(key);
            LOG.warn("No resource found for key " + key);
        }
        return key;
    }

    /**
     * Each entry keeps its position and only its bundle is swapped, so the override order survives
     * a locale change.
     */
    private static synchronized void reload() {
        for (final ResourceEntry entry: entries) {
            ResourceBundle bundle = Messages.loadBundleFor(entry.getKey(), locale);
            if (bundle == null) {
                bundle = new EmptyBundle();
            }
            entry.setBundle(bundle);
        }
        enumNames.clear();
    }

    private static ResourceEntry findEntry(final String bundleName) {
        for (final ResourceEntry e: entries) {
            if (e.getKey().equals(bundleName)) {
                return e;
            }
        }
        return null;
    }

}
