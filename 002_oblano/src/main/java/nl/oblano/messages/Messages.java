package nl.oblano.messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import nl.oblano.io.FileUtils;
import nl.oblano.util.Locales;
import nl.oblano.util.Platform;

/**
 * This class is used to load, search and provide access to the text used in the application.
 * A key is resolved to the value defined in the loaded `ResourceBundles`.
 * The `loadBundle()` method is used to inform the class of the bundles
 * that are used in the application.
 */
public class Messages {

    /** When `true`, file arguments are normalized before formatting. */
    private static final boolean convertFiles = Platform.isWindows();

    private static final Logger logger = LoggerFactory.getLogger(Messages.class);

    /**
     * Index 0 has the highest priority, because loadBundle inserts at the front.
     */
    private static final List<BundleEntry> bundles;
    /**
     * Each missing key is logged only once. "bundles_empty" marks the warning for the case with no
     * bundles.
     */
    private static final List<String> warnedKeys;
    /**
     * Translations are cached per enum value and LocaleChoice. Only translationCache is cleared on
     * a locale change.
     */
    private static final Map<Enum<?>, String> translationCache;
    private static final Map<Enum<?>, String> englishCache;

    private static Locale locale;

    static {
        bundles = new ArrayList<>();
        warnedKeys = new ArrayList<>();
        translationCache = new HashMap<>();
        englishCache = new HashMap<>();
        locale = Locales.getDefaultSupported();
    }

    private Messages() {
        // Utility class
    }

    /** Returns true when no bundles are defined. */
    public static boolean hasNoBundles() {
        return bundles.isEmpty();
    }

    /**
     * This method defines the locale to be used for the ResourceBundles.
     * @param locale locale
     */
    public static synchronized void setLocale(final Locale locale) {
        // Bundles are reloaded only when the locale actually changes.
        if(!Messages.locale.equals(locale)) {
            Messages.locale = locale;
            Messages.reloadBundles();
        }
    }

    /**
     * This method defines the resource bundles.
     * <p>
     * Note: Later added bundles overrule bundles that were added before.
     * </p>
     * @param names names of the resource bundles.
     */
    public static synchronized void loadBundles(final String... names) {
        for(final String name : names) {
            loadBundle(name);
        }
    }

    /**
     * This method fetches and loads a resource bundle.
     * When the bundle already exists, nothing happens.
     * @param name Name of the resource bundle.
     */
    public static synchronized void loadBundle(final String name) {
        if(Messages.findBundle(name) != null) {
            return;
        }
        // When the US bundle is missing, the name is not registered at all. fetchBundle has
        // already logged the error.
        final ResourceBundle bundle = Messages.fetchBundle(name, Locales.US);
        if(bundle == null) {
            return;
        }
        ResourceBundle localBundle = null;
        // For US no local bundle is fetched. EmptyBundle is used, so lookups fall through to the
        // English pass.
        if(!Messages.locale.equals(Locales.US)) {
            localBundle = Messages.fetchBundle(name, Messages.locale);
        }
        if(localBundle == null) {
            localBundle = new EmptyBundle();
        }
        bundles.add(0, new BundleEntry(name, bundle, localBundle));
    }

    /**
     * This method returns the text that is defined for the specified key.
     * A key without a '|' character, or one for which no resource is found, is returned as is.
     * @param key key that must be resolved to a text in the defined ResourceBundle.
     * @param args possible objects for use in an eventual message format.
     * @return text that is defined for the specified key.
     */
    public static synchronized String getText(final String key, final Object... args) {
        // When no arguments are given, the text is returned unformatted, so "It''s" stays "It''s".
        return Messages.formatMessage(Messages.lookup(LocaleChoice.CURRENT, key), args);
    }

    /**
     * This method returns the text that is defined for the specified enum value.
     * When no resource is found for the given enum value, its toString() is returned.
     *
     * @param enumValue enum value
     * @return message text.
     */
    public static synchronized String getText(final Enum<?> enumValue) {
        return Messages.translateEnum(LocaleChoice.CURRENT, enumValue);
    }

    private static String translateEnum(final LocaleChoice localeChoice, final Enum<?> enumValue) {
        if(enumValue == null) {
            return null;
        }
        Map<Enum<?>, String> cache = translationCache;
        if(localeChoice == LocaleChoice.ENGLISH) {
            cache = englishCache;
        }
        String text = cache.get(enumValue);
        if(text == null) {
            // LiteralKey enums skip the lookup entirely.
            if(enumValue instanceof LiteralKey) {
                text = enumValue.toString();
            }
            else {
                // Example: nl.foo.Outer.Inner.RED in package nl.foo gives the key
                // "Enum|Outer|Inner|RED". A class without a package keeps its full name.
                String canonicalName = enumValue.getDeclaringClass().getCanonicalName();
                if(enumValue.getDeclaringClass().getPackage() != null) {
                    canonicalName = canonicalName.substring(enumValue.getDeclaringClass().getPackage().getName().length() + 1);
                }
                final String key = "Enum|" + canonicalName.replace('.', '|') + "|" + enumValue.name();

                text = Messages.getText(key);
                // An unchanged key means no resource was found. The fallback is cached as well, so
                // it is not looked up again.
                if(text.equals(key)) {
                    text = enumValue.toString();
                }
            }
            cache.put(enumValue, text);
        }
        return text;
    }

    private static String lookup(final LocaleChoice localeChoice, final String key) {
        // Only keys containing '|' are looked up. Other text, and null, is returned as is.
        if(key == null || !key.contains("|")) {
            return key;
        }
        if(bundles.isEmpty()) {
            if(!warnedKeys.contains("bundles_empty")) {
                warnedKeys.add("bundles_empty");
                logger.warn("No text resources defined while searching for key " + key);
            }
            return key;
        }
        // All bundles are searched in the requested locale first, newest bundle first. Only then
        // is English tried, so an older bundle's translation beats a newer bundle's English text.
        for(final BundleEntry entry : bundles) {
            final String text = entry.getString(localeChoice, key);
            if(text != null) {
                return text;
            }
        }
        if(!localeChoice.equals(LocaleChoice.ENGLISH)) {
            for(final BundleEntry entry : bundles) {
                final String text = entry.getString(LocaleChoice.ENGLISH, key);
                if(text != null) {
                    return text;
                }
            }
        }
        if(!warnedKeys.contains(key)) {
            warnedKeys.add(key);
            logger.warn("No resource found for key " + key);
        }
        return key;
    }

    private static String formatMessage(final String text, final Object... args) {
        // Empty text is returned without formatting.
        if(text.length() == 0) {
            return "";
        }
        if(args.length == 0)  {
            return text;
        }
        else if(convertFiles) {
            return MessageFormat.format(text, convertFileArgs(args));
        }
        else {
            return MessageFormat.format(text, args);
        }
    }

    private static Object[] convertFileArgs(final Object... args) {
        // The conversion works on a copy, so the caller's array is left unchanged.
        final Object[] converted = new Object[args.length];
        for(int i = 0; i < args.length; i++) {
            if(args[i] instanceof File) {
                converted[i] = FileUtils.normalizedPath((File) args[i]);
            }
            else {
                converted[i] = args[i];
            }
        }
        return converted;
    }

    /**
     * The default English bundles are kept and only the local bundles are replaced. Warnings
     * already given are not reset.
     */
    private static synchronized void reloadBundles() {
        for(final BundleEntry entry : bundles) {
            ResourceBundle bundle = null;
            if(!locale.equals(Locales.US)) {
                bundle = Messages.fetchBundle(entry.getName(), locale);
            }
            if(bundle == null) {
                bundle = new EmptyBundle();
            }
            entry.setLocalBundle(bundle);
        }
        translationCache.clear();
    }

    /**
     * Returns null instead of throwing, after logging the error.
     */
    private static ResourceBundle fetchBundle(final String name, final Locale locale) {
        try {
            return ResourceBundle.getBundle(name, locale);
        } catch(final MissingResourceException e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    private static BundleEntry findBundle(final String name) {
        for (final BundleEntry entry : bundles) {
            if(entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

}
