/*
 * Pairs a bundle name with a replaceable bundle, so Texts and ResourceTexts can swap bundles on a
 * locale change without reordering entries.
 */
package nl.oblano.atm.text;

import java.util.ResourceBundle;

public final class ResourceEntry {

    private final String name;
    private ResourceBundle bundle;

    public ResourceEntry(final String name, final ResourceBundle bundle) {
        this.name = name;
        this.bundle = bundle;
    }

    public String getName() {
        return this.name;
    }

    public void setBundle(final ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Yields null if the key is absent or the lookup throws, so callers try the next entry.
     */
    public String lookup(final String key) {
        try {
            if (!this.bundle.containsKey(key)) {
                return null;
            }
            return this.bundle.getString(key);
        } catch (final Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name;
    }

}
