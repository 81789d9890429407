/*
 * Builds the website addresses the application opens or fetches: page links start with a language
 * root chosen from the current application locale, while version text files use fixed addresses.
 */
package nl.oblano.atm.helpers;

import java.util.Locale;

import nl.oblano.application.data.AppSettings;
import nl.oblano.util.Locales;

public final class WebLinks {

    public static String getDownloadPageUrl() {
        return getLocalizedSiteUrl() + "Pages/Download.html";
    }

    public static String getVersionPageUrl() {
        return getLocalizedSiteUrl() + "Pages/Version.html";
    }

    public static String getJavaVersionUrl() {
        return "https://site.example/Downloads/JavaVersion.txt";
    }

    public static String getVersionUrl() {
        return "https://site.example/Downloads/Version.txt";
    }

    public static String getVersionInfoUrl() {
        // Only the language code fills the placeholder, e.g. a locale with language nl gives
        // VersionInfo-nl.txt.
        return "https://site.example/Downloads/VersionInfo-{LOCALE}.txt"
                .replace("{LOCALE}", AppSettings.getInstance().getLocale().getLanguage());
    }

    public static String getSiteUrl( final Locale locale ) {
        // Needs an exact equals match; any locale not equal to Locales.DUTCH gets the English
        // root.
        if( locale.equals( Locales.DUTCH ) ) {
            return "https://site.example/nl/";
        } else {
            return "https://site.example/en/";
        }
    }

    private static String getLocalizedSiteUrl() {
        return getSiteUrl( AppSettings.getInstance().getLocale() );
    }

}
