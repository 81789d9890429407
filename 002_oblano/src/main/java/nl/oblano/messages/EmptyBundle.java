/*
 * Resource bundle with no entries, which Messages uses when no localized bundle exists.
 */
package nl.oblano.messages;

import java.util.ListResourceBundle;

public final class EmptyBundle extends ListResourceBundle {

    private static final Object[][] EMPTY_CONTENTS = new Object[0][0];

    @Override
    public Object[][] getContents() {
        return EMPTY_CONTENTS;
    }
    
}
