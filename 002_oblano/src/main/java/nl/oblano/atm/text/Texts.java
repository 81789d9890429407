package nl.oblano.atm.text;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.messages.EmptyBundle;
import nl.oblano.messages.LiteralKey;
import nl.oblano.util.Locales;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text utility methods.
 */
public final class Texts {

    private static final Logger logger = LoggerFactory.getLogger(Texts.class);

    /**
     * The locales reported by isSupportedLocale. Any other locale still loads bundles by the
     * normal ResourceBundle fallback.
     */
    private static final List<Locale> supportedLocales = new ArrayList<>();
    /**
     * Newest bundle first, because loadBundle inserts at index 0. A bundle loaded later overrides
     * keys of bundles loaded earlier.
     */
    private static final List<ResourceEntry> entries = new ArrayList<>();
    private static final List<String> missingKeys = new ArrayList<>();
    /**
     * Maps each enum constant to its resolved text, including fallback texts. It is cleared only
     * by reload.
     */
    private static final Map<Enum<?>, String> enumCache = new HashMap<>();
    private static Locale locale = Locales.getDefaultSupported();

    static {
        supportedLocales.add(Locales.FRENCH);
        supportedLocales.add(Locales.ITALIAN);
        supportedLocales.add(Locales.PORTUGUESE);
        supportedLocales.add(Locales.SPANISH);
    }

    private Texts() {
    }

    /**
     * Returns the locale being used to look up resources.
     *
     * @return the locale
     */
    public static Locale getLocale() {
        return locale;
    }

    /**
     * Sets the locale to use when looking up resources.
     *
     * @param locale the new locale
     */
    public static synchronized void setLocale(final Locale locale) {
        // Bundles are refetched and the enum cache is dropped only when the locale really changes.
        if (!Texts.locale.equals(locale)) {
            Texts.locale = locale;
            reload();
        }
    }

    /**
     * Return if ATM supports the currently configured locale.
     *
     * @return a flag that is true if the locale is supported
     */
    public static synchronized boolean isSupportedLocale() {
        return supportedLocales.contains(locale);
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
        if (findEntry(name) != null) {
            return;
        }

        ResourceBundle bundle = fetchBundle(name, locale);
        // A failed fetch still registers the name with an empty bundle. A later reload retries it.
        if (bundle == null) {
            bundle = new EmptyBundle();
        }
        entries.add(0, new ResourceEntry(name, bundle));
    }

    /**
     * Formats a message by key. If the sex is male or female, a male or female variant is used.
     *
     * @param sex  the sex that determines the gender for text lookup
     * @param key  the message key
     * @param args message parameters
     * @return the formatted message
     */
    public static synchronized String formatForSex(final Sex sex, final String key, final Object... args) {
        String suffixedKey;
        // For example, key "Text|Child" with Sex.MALE tries "Text|Child|M" first. Any other sex
        // uses the plain key directly.
        if (sex == Sex.MALE) {
            suffixedKey = key + "|M";
        } else if (sex == Sex.FEMALE) {
            suffixedKey = key + "|F";
        } else {
            return format(key, args);
        }
        String text = format(suffixedKey, args);
        // Getting back the suffixed key itself means no bundle has the gendered variant. The plain
        // key is used instead.
        if (!text.equals(suffixedKey)) {
            return text;
        }
        return format(key, args);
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

    /**
     * Returns a text for an enum constant.
     *
     * @param value the enum constant
     * @return the text for the enum constant
     */
    public static synchronized String enumText(final Enum<?> value) {
        if (value == null) {
            return null;
        }
        final Map<Enum<?>, String> cache = enumCache;
        String text = cache.get(value);
        if (text == null) {
            // LiteralKey constants supply their own text and are never looked up.
            if (value instanceof LiteralKey) {
                text = value.toString();
            } else {
                // The package is stripped and dots become '|'. For example,
                // Fact.Type.MISCELLANEOUS in nl.oblano.atm.data.genealogy gives
                // "Enum|Fact|Type|MISCELLANEOUS".
                String canonicalName = value.getDeclaringClass().getCanonicalName();
                if (value.getClass().getPackage() != null) {
                    canonicalName = canonicalName.substring(value.getClass().getPackage().getName().length() + 1);
                }
                String key = "Enum|" + canonicalName.replace('.', '|') + "|" + value.name();
                text = format(key);
                // An unchanged key means no translation exists, so the constant's toString is
                // used. That fallback is cached too, so the key is not looked up again until a
                // reload.
                if (text.equals(key)) {
                    text = value.toString();
                }
            }
            cache.put(value, text);
        }
        return text;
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
            // Missing Generation and Kinship keys are recorded but never logged. Missing gendered
            // variants go to debug only, because formatForSex falls back to the plain key.
            if (!key.startsWith("Generation|") && !key.startsWith("Kinship|")) {
                if (key.endsWith("|M") || key.endsWith("|F")) {
                    logger.debug("No resource found in " + locale.getDisplayLanguage() + " for key " + key);
                } else {
                    logger.warn("No resource found in " + locale.getDisplayLanguage() + " for key " + key);
                }
            }
        }
        // An unresolved key comes back unchanged. formatForSex and enumText rely on this to detect
        // a miss.
        return key;
    }

    /*
    Reloads all bundles.
     */
    private static synchronized void reload() {
        // Bundles are replaced in place, so the override order is kept. The enum cache is cleared
        // so cached texts follow the new locale.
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
