/*
 * Pairs a bundle name with its loaded ResourceBundle; the name is fixed, but the bundle can be
 * swapped when the locale changes.
 */
package nl.oblano.atm.text;

import java.util.ResourceBundle;

public final class ResourceEntry {

    private final String key;

    private ResourceBundle bundle;


    public ResourceEntry(final String key, final ResourceBundle bundle) {
        this.key = key;
        this.bundle = bundle;
    }

    public String getKey() {
        return key;
    }

    public void setBundle(final ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Returns null both for a missing key and for any exception from the bundle, so callers simply
     * move on to the next entry.
     */
    public String lookup(final String key) {
        try {
            if (!bundle.containsKey(key)) {
                return null;
            }
            return bundle.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return key;
    }
}
