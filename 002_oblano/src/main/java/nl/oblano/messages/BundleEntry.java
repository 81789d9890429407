/*
 * Pairs a bundle name with its English default bundle and its localized bundle, and answers key
 * lookups from one of the two. Messages keeps a list of these entries and walks it, and it treats
 * a null result as a miss so that the next entry can be tried.
 */
package nl.oblano.messages;

import java.util.ResourceBundle;

public final class BundleEntry {
    
    private final String name;
    private final ResourceBundle defaultBundle;
    /**
     * Not final, because Messages swaps in a new localized bundle through setLocalBundle when the
     * locale changes.
     */
    private ResourceBundle localBundle;
    
    public BundleEntry(final String name, final ResourceBundle defaultBundle, final ResourceBundle localBundle) {
        this.name = name;
        this.defaultBundle = defaultBundle;
        this.localBundle = localBundle;
    }
    
    public String getName() {
        return this.name;
    }
    
    public ResourceBundle getBundle(final LocaleChoice localeChoice) {
        if(localeChoice.equals(LocaleChoice.ENGLISH)) {
            return this.defaultBundle;
        } else {
            return this.localBundle;
        }
    }
    
    public void setLocalBundle(final ResourceBundle localBundle) {
        this.localBundle = localBundle;
    }
    
    /**
     * Any exception, such as one from a null local bundle, is turned into null, just like a
     * missing key.
     */
    public String getString(final LocaleChoice localeChoice, final String key) {
        try {
            if(!this.getBundle(localeChoice).containsKey(key)) {
                return null;
            }
            return this.getBundle(localeChoice).getString(key);
        } catch(final Exception e) {
            return null;
        }
    }
    
    @Override
    public String toString() {
        return this.name;
    }
    
}
