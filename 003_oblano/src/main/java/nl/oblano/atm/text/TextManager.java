/*
 * Holds its own static, ordered list of named resource bundles for the current locale and turns
 * bar-separated keys into text, formatting arguments with MessageFormat. formatForSex first tries
 * the key with a "|M" or "|F" suffix and falls back to the plain key. enumName builds a key from
 * an enum's class and constant name and caches the result. setLocale reloads every bundle in place
 * and empties that cache, so cached names follow the new locale. Its bundles, locale and warnings
 * are kept apart from ResourceManager's.
 */
package nl.oblano.atm.text;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.core.EmptyBundle;
import nl.oblano.text.Messages;
import nl.oblano.text.VerbatimEnum;
import nl.oblano.util.Locales;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Two types of resource bundle entries:
 * 1) simple entries like
 *      MainMenuBar|Export=&Export
 * 2) gendered entries like
 *      Generation|Ged|Grand_Father|M=Grand Father
 *      Generation|Ged|Grand_Father|F=Grand Mother
 */
public final class TextManager {

    private static final Logger LOG = LoggerFactory.getLogger(TextManager.class);
    private static final List<ResourceEntry> entries;
    private static final List<String> warnedKeys;
    private static final Map<Enum<?>, String> enumNames;

    private static Locale locale;


    static {
        entries = new ArrayList<>();
        warnedKeys = new ArrayList<>();
        enumNames = new HashMap<>();
        locale = Locales.getDefault();
    }

    private TextManager() {
    }

    public static Locale getLocale() {
        return locale;
    }

    /**
     * Sets the locale.
     * The resource bundles will be reloaded to the new locale.
     * @param locale the locale
     */
    public static synchronized void setLocale(final Locale locale) {
        if (!TextManager.locale.equals(locale)) {
            TextManager.locale = locale;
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
        ResourceBundle bundle = Messages.loadBundleFor(bundleName, locale);
        if (bundle == null) {
            bundle = new EmptyBundle();
        }
        entries.add(0, new ResourceEntry(bundleName, bundle));
    }

    /**
     * A miss is detected when the result equals the full key, because resolve returns unknown keys
     * unchanged. For example, "Generation|Ged|Grand_Father" with FEMALE tries
     * "Generation|Ged|Grand_Father|F" and falls back to the plain key if that is absent. Any sex
     * other than MALE or FEMALE goes straight to the plain key.
     */
    public static synchronized String formatForSex(final Sex sex, final String preKey, final Object... args) {
        final String fullKey;
        if (sex == Sex.MALE) {
            fullKey = preKey + "|M";
        } else if (sex == Sex.FEMALE) {
            fullKey = preKey + "|F";
        } else {
            return format(preKey, args);
        }
        final String result = format(fullKey, args);
        if (result.equals(fullKey)) {
            return format(preKey, args);
        } else {
            return result;
        }
    }

    public static synchronized String format(final String key, final Object... args) {
        final String text = resolve(key);
        if (text.isEmpty()) {
            return "";
        }
        if (args.length == 0) {
            return text;
        } else {
            return MessageFormat.format(text, args);
        }
    }

    public static synchronized String enumName(final Enum<?> e) {
        if (e == null) {
            return null;
        }
        // The cache is keyed by the enum constant; a hit skips both building the key and searching
        // the bundles.
        String value = enumNames.get(e);
        if (value == null) {
            if (e instanceof VerbatimEnum) {
                value = e.toString();
            } else {
                // The key drops the package and turns nested-class dots into bars, so constant
                // MALE of enum a.b.Outer.Inner gives "Enum|Outer|Inner|MALE"; a class with no
                // package keeps its full canonical name.
                String className = e.getDeclaringClass().getCanonicalName();
                if (e.getDeclaringClass().getPackage() != null) {
                    className = className.substring(e.getDeclaringClass().getPackage().getName().length() + 1);
                }
                final String key = "Enum|" + className.replace('.', '|') + '|' + e.name();
                value = format(key);
                // When no translation is found, the constant's toString is used instead, and that
                // is what gets cached.
                if (value.equals(key)) {
                    value = e.toString();
                }
            }
            enumNames.put(e, value);
        }
        return value;
    }

    private static String resolve(final String key) {
        if (key == null) {
            return key;
        }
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
        for (final ResourceEntry e: entries) {
            final String str = e.lookup(key);
            if (str != null) {
                return str;
            }
        }
        if (!warnedKeys.contains(key)) {
            warnedKeys.add(key);
            // Each missing key is noted once. After that, Generation and Kinship keys stay silent,
            // gendered |M and |F keys log only at debug level because formatForSex falls back to
            // the plain key, and every other key logs a warning.
            if (key.startsWith("Generation|") || key.startsWith("Kinship|")) {
                // Missing keys of these kinds are not logged.
            } else if (key.endsWith("|M") || key.endsWith("|F")) {
                LOG.debug("No resource found for key " + key);
            } else {
                LOG.warn("No resource found for key " + key);
            }
        }
        return key;
    }

    private static synchronized void reload() {
        for (final ResourceEntry entry: entries) {
            ResourceBundle bundle = Messages.loadBundleFor(entry.getKey(), locale);
            if (bundle == null) {
                bundle = new EmptyBundle();
            }
            entry.setBundle(bundle);
        }
        // The cached enum names were translated under the old locale, so they are dropped and
        // looked up again on demand.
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
