package nl.oblano.text;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import nl.oblano.util.Environment;
import nl.oblano.util.Locales;
import nl.oblano.zip.FileNames;

/**
 * Provides access to the program text messages by looking up the keys in multiple resource bundles.
 */
@SuppressWarnings({"RedundantSuppression", "StringEquality", "UseOfPropertiesAsHashtable"})
public class Messages {

    // Only in development are File arguments rewritten with FileNames.toPathString before
    // formatting.
    private static final boolean convertFileArgs;
    private static final Logger logger;
    private static final List<BundleEntry> bundles;
    // Keys already reported as missing, so each one is warned about once. The list grows by one
    // per distinct missing key.
    private static final List<String> warnedKeys;
    // Enum texts for the current locale. reloadBundles clears this cache on a locale change, but
    // not englishCache.
    private static final Map<java.lang.Enum<?>, String> cache;
    private static final Map<java.lang.Enum<?>, String> englishCache;
    private static Locale locale;

    /*
    Private constructor
     */
    private Messages() {
    }

    static {
        convertFileArgs = Environment.isDevelopment();
        logger = LoggerFactory.getLogger(Messages.class);
        bundles = new ArrayList<>();
        warnedKeys = new ArrayList<>();
        cache = new HashMap<>();
        englishCache = new HashMap<>();
        locale = Locales.defaultLocale();
    }

    /**
     * Indicates if any message bundles are loaded.
     * @return true if no message bundles were loaded, false otherwise
     */
    public static boolean isEmpty() {
        return bundles.isEmpty();
    }

    public static Locale getLocale() {
        return locale;
    }

    public static synchronized void setLocale(final Locale locale) {
        // Setting the same locale does nothing. A different one reloads the localized part of
        // every bundle and clears the enum cache.
        if (!Messages.locale.equals(locale)) {
            Messages.locale = locale;
            reloadBundles();
        }
    }

    /**
     * Loads the message bundles based on the specified names (consisting of package and file name).
     * @param baseNames the base bundle names
     */
    public static synchronized void loadBundles(final String... baseNames) {
        for (String baseName : baseNames) {
            loadBundle(baseName);
        }
    }

    /**
     * Loads the message bundles based on the specified name (consisting of package and file name).
     * @param baseName the base bundle name
     */
    public static synchronized void loadBundle(final String baseName) {
        // Each base name loads once. Later calls are ignored, and locale changes go through
        // reloadBundles.
        BundleEntry bundleEntry = findBundle(baseName);
        if (bundleEntry != null) {
            return;
        }
        // The English bundle is required as fallback. Without it the base name is not registered
        // at all, even if a localized bundle exists.
        ResourceBundle defaultBundle = loadBundleFor(baseName, Locales.english());
        if (defaultBundle == null) {
            return;
        }
        ResourceBundle resourceBundle = null;
        // For English the localized slot gets an EmptyBundle, so lookups fall through to the
        // English bundle.
        if (!locale.equals(Locales.english())) {
            resourceBundle = loadBundleFor(baseName, locale);
        }
        if (resourceBundle == null) {
            resourceBundle = new EmptyBundle();
        }
        // Inserted at the front, so a bundle loaded later wins over earlier ones for the same key.
        bundles.add(0, new BundleEntry(baseName, defaultBundle, resourceBundle));
    }

    /**
     * Returns the text resource belonging to the specified key translated into the current language. The text
     * can contain placeholders in MessageFormat style, which will be replaced by the values of the extra
     * arguments.
     * @param key the key of the text resource
     * @param args optional arguments in the text
     * @return the message
     */
    public static synchronized String translate(final String key, final Object... args) {
        // An unresolved key comes back unchanged and is then formatted as the pattern.
        String bundleKey = lookupKey(TextScope.CURRENT, key);
        return formatMessage(bundleKey, args);
    }

    /**
     * Returns the text of the enumeration value based on the current locale.
     * @param enumValue the enumeration value
     * @return the resulting text
     */
    public static synchronized String translateEnum(final java.lang.Enum<?> enumValue) {
        return lookupEnum(TextScope.CURRENT, enumValue);
    }

    /*
    Looks up the translated text for the specified enum value
     */
    private static String lookupEnum(final TextScope scope, final java.lang.Enum<?> value) {
        if (value == null) {
            return null;
        }
        Map<java.lang.Enum<?>, String> useCache = cache;
        if (scope == TextScope.ENGLISH) {
            useCache = englishCache;
        }
        String text = useCache.get(value);
        if (text == null) {
            if (value instanceof VerbatimEnum) {
                text = value.toString();
            } else {

                // The key is the canonical name without the package, with nested names joined by
                // '|'. Example: value RED of nested enum x.Outer.Color gives
                // "Enum|Outer|Color|RED". Classes in the default package have no package prefix to
                // strip.
                String key = value.getDeclaringClass().getCanonicalName();
                Package pack = value.getDeclaringClass().getPackage();
                if (pack != null) {
                    key = key.substring(value.getDeclaringClass().getPackage().getName().length() + 1);
                }
                key = "Enum|" + key.replace('.', '|') + "|" + value.name();

                text = translate(key);
                // translate returns the key itself when no resource exists. That case falls back
                // to the enum's toString.
                if (text.equals(key)) {
                    text = value.toString();
                }
            }
            // Fallback texts are cached as well, so a missing key is looked up only once per
            // locale.
            useCache.put(value, text);
        }
        return text;
    }

    /*
    Looks up the translated text of the specified resource key. If the resource is not found, the original key
    is returned.
     */
    private static String lookupKey(final TextScope scope, final String key) {
        // Only strings containing '|' count as resource keys. Null and plain text pass through
        // untranslated.
        if (key == null || !key.contains("|")) {
            return key;
        }
        if (bundles.isEmpty()) {
            // The marker "bundles_empty" limits this warning to a single one.
            if (!warnedKeys.contains("bundles_empty")) {
                warnedKeys.add("bundles_empty");
                logger.warn("No text resources defined while searching for key " + key);
            }
            return key;
        }
        String text;
        // Every bundle is searched in the current scope first, newest first, and only then in
        // English. A localized text in an older bundle therefore beats English text in a newer
        // one.
        for (BundleEntry bundle : bundles) {
            text = bundle.lookup(scope, key);
            if (text != null) {
                return text;
            }
        }
        if (!scope.equals(TextScope.ENGLISH)) {
            for (BundleEntry bundle : bundles) {
                text = bundle.lookup(TextScope.ENGLISH, key);
                if (text != null) {
                    return text;
                }
            }
        }
        if (!warnedKeys.contains(key)) {
            warnedKeys.add(key);
            logger.warn("No resource found for key " + key);
        }
        return key;
    }

    /*
    Formats the message
     */
    private static String formatMessage(final String message, final Object... args) {
        if (message.length() == 0) {
            return "";
        }
        // Without arguments the text skips MessageFormat, so quotes and braces stay literal. With
        // arguments, an apostrophe must be written "''".
        if (args.length == 0) {
            return message;
        }
        if (convertFileArgs) {
            return MessageFormat.format(message, convertFiles(args));
        } else {
            return MessageFormat.format(message, args);
        }
    }

    /*
    Converts file arguments to strings containing a path
     */
    private static Object[] convertFiles(final Object... args) {
        Object[] convertedArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            if (!(args[i] instanceof File)) {
                convertedArgs[i] = args[i];
            } else {
                convertedArgs[i] = FileNames.toPathString((File)args[i]);
            }
        }
        return convertedArgs;
    }

    /*
    Tries to load a resource bundle for the specified base name and locale. The method first tries to load
    the bundle as a resource. If that fails, it tries to read a properties file named after the base name
    and the locale. If neither can be loaded, an error is logged and null is returned.
     */
    @SuppressWarnings("ReturnOfNull")
    public static ResourceBundle loadBundleFor(final String baseName, final Locale useLocale) {

        // Try to load the resource bundle
        try {
            // getBundle may return a bundle for a fallback locale instead of the exact one
            // requested.
            return ResourceBundle.getBundle(baseName, useLocale);
        } catch (MissingResourceException mre) {

            // Try to load the bundle from a properties file
            File propertyFile = new File(baseName + "_" + useLocale.toString() + ".properties");
            if (propertyFile.exists()) {
                FileReader reader = null;
                try {
                    reader = new FileReader(propertyFile, StandardCharsets.UTF_8);
                    return new PropertyResourceBundle(reader);
                } catch (Exception xcp) {
                    // Ignore exception
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception xcp) {
                        // Ignore exception
                    }
                }
            }

            // If the bundle is not found, log error
            logger.error(mre.getMessage(), mre);
            return null;

        }

    }

    private static synchronized void reloadBundles() {
        ResourceBundle bundle;
        for (BundleEntry entry : bundles) {
            bundle = null;
            // English bundles stay as loaded. Only the localized slot is replaced.
            if (!locale.equals(Locales.english())) {
                bundle = loadBundleFor(entry.getBaseName(), locale);
            }
            if (bundle == null) {
                bundle = new EmptyBundle();
            }
            entry.setBundle(bundle);
        }
        cache.clear();
    }

    private static BundleEntry findBundle(final String baseName) {
        for (BundleEntry entry : bundles) {
            if (entry.getBaseName().equals(baseName)) {
                return entry;
            }
        }
        return null;
    }

}
