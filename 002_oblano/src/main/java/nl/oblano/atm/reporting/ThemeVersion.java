package nl.oblano.atm.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains information about the versions of the themes.
 * The versions of the themes are stored in the CSS files.
 * Comments at the beginning of the CSS files indicate the version of a theme.
 */
public final class ThemeVersion {

    /**
     * Theme file versions that are still accepted. The list includes the current version.
     */
    private static final List<String> supportedVersions
            = new ArrayList<String>();

    static {
        supportedVersions.add("11.1");
        supportedVersions.add("11.3");
        supportedVersions.add("11.6");
        supportedVersions.add("11.7");
        supportedVersions.add("12.2");
        supportedVersions.add("12.3");
        supportedVersions.add("14.0");
        supportedVersions.add("14.1");
    }

    public static String getCurrentVersion() {
        return "14.1";
    }

    /**
     * Exact string comparison, so "14.10" does not count as current.
     */
    public static boolean isCurrent(final String themeVersion) {
        return getCurrentVersion().equals(themeVersion);
    }

    public static boolean isSupported(final String themeVersion) {
        return supportedVersions.contains(themeVersion);
    }

}
