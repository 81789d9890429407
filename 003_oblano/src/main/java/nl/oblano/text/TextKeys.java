package nl.oblano.text;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps text items for resource keys which are translated when displayed.
 */
public class TextKeys {

    /**
     * Holds one shared item per key. TreeMap rejects a null key, so keyOf(null) throws
     * NullPointerException.
     */
    private static final Map<String, TextItem> cache = new TreeMap<>();

    /**
     * Returns either an existing KeyText for the specified string or creates a new one if it does not
     * exist yet.
     * @param key the string to be converted to a TextItem
     * @return the created TextItem
     */
    public static TextItem keyOf(final String key) {
        // Repeated calls with the same key return the same instance.
        TextItem keyText = cache.get(key);
        if (keyText == null) {
            keyText = new KeyText(key);
            cache.put(key, keyText);
        }
        return keyText;
    }

    private static class KeyText implements TextItem {

        private final String text;

        KeyText(final String text) {
            this.text = text;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof KeyText) {
                return text.equals(((KeyText)obj).text);
            }
            return false;
        }

        @Override
        public String toString() {
            // Translated when displayed, so existing items follow a locale change.
            return Messages.translate(text);
        }

    }

}
