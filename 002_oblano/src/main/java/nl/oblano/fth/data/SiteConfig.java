/*
 * Holds a site configuration's file and name plus an optional list of exclusion entries.
 */
package nl.oblano.fth.data;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Site configuration.
 */
public final class SiteConfig {

    private final File file;
    private final String name;
    private List<String> exclusions;

    public SiteConfig(final File file, final String name) {
        this.file = file;
        this.name = name;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    /**
     * Never returns null: an unset list comes back as an immutable empty list, while a set one is
     * returned as stored.
     */
    public List<String> getExclusions() {
        if (exclusions != null) {
            return exclusions;
        }
        return Collections.emptyList();
    }

    public void setExclusions(final List<String> exclusions) {
        this.exclusions = exclusions;
    }

}
