package nl.oblano.application.swing.components;

import java.util.Locale;

/**
 * Converter showing a locale by its name in its own language, e.g. "Nederlands" for nl; null
 * gives an empty text.
 */
public class LocaleNameFormatter implements Converter<Locale> {

    @Override
    public Object convert( final Locale o ) {
        if( o == null ) {
            return "";
        }
        return o.getDisplayName( o );
    }

}
