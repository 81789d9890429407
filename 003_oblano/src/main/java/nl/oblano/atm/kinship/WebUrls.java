package nl.oblano.atm.kinship;

import java.util.Locale;

import nl.oblano.application.data.Settings;
import nl.oblano.system.Locales;

/**
 * This class enables to get the URL of several web pages that are used by the program.
 */
public final class WebUrls {

    /**
     * Returns the URL of the download page.
     *
     * @return the URL of the download page
     */
    public static String getDownloadPageUrl() {
        // The base URL ends with a slash, so page paths are appended without one.
        return getLocalizedWebsiteUrl() + "Miscellaneous/Download.html";
    }

    /**
     * Returns the URL of the version page.
     *
     * @return the URL of the version page
     */
    public static String getVersionPageUrl() {
        return getLocalizedWebsiteUrl() + "Miscellaneous/Version.html";
    }

    /**
     * Returns the URL of the Java version page.
     *
     * @return the URL
     */
    public static String getJavaVersionUrl() {
        return "https://app.example/Downloads/JavaVersion.txt";
    }

    /**
     * Returns the URL of the version page.
     *
     * @return the URL
     */
    public static String getVersionUrl() {
        return "https://app.example/Downloads/Version.txt";
    }

    /**
     * Returns the URL of the version info page.
     *
     * @return the URL
     */
    public static String getVersionInfoUrl() {
        // Only the language part of the locale is used, e.g. "nl" gives VersionInfo-nl.txt.
        return "https://app.example/Downloads/VersionInfo-{LOCALE}.txt"
                .replace("{LOCALE}", Settings.getInstance().getLocale().getLanguage());
    }

    /**
     * Returns the URL of the website.
     *
     * @param locale the locale of the website
     * @return the URL
     */
    public static String getWebsiteUrl( final Locale locale ) {
        // Only the Dutch locale gets the nl site; every other locale gets the English one.
        if (locale.equals(Locales.getDutch())) {
            return "https://app.example/nl/";
        } else {
            return "https://app.example/en/";
        }
    }

    /**
     * Returns the localized website URL.
     *
     * @return the localized website URL
     */
    private static String getLocalizedWebsiteUrl() {
        return getWebsiteUrl(Settings.getInstance().getLocale());
    }

}
