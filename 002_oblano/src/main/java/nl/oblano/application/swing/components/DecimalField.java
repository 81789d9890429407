/*
 * Numeric field using the default locale's number format without digit grouping. When a UI update
 * finds that the default locale has changed, it rebuilds the format, keeping a fixed number of
 * fraction digits if one is set. Reading the value yields a Double, with 0 when no number is
 * present.
 */
package nl.oblano.application.swing.components;

import java.text.NumberFormat;
import java.util.Locale;

import nl.oblano.util.InvalidInputException;

/**
 * Component for entering a decimal number.
 */
public class DecimalField extends NumericField {

    private Locale locale;
    /**
     * -1 means no fixed number of fraction digits.
     */
    private int decimals = -1;

    /**
     * Constructor.
     *
     * @param size the number of columns.
     */
    public DecimalField( final int size ) {
        super( createFormat(), size );
        locale = Locale.getDefault();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The null check covers the updateUI call made during superclass construction, before
        // locale is assigned.
        if( locale != null && !locale.equals( Locale.getDefault() ) ) {
            locale = Locale.getDefault();
            final NumberFormat format = createFormat();
            if( decimals != -1 ) {
                format.setMinimumFractionDigits( decimals );
                format.setMaximumFractionDigits( decimals );
            }
            setFormat( format );
        }
    }

    public Double getValue() throws InvalidInputException {
        final Number value = super.getNumber();
        if( value != null ) {
            return value.doubleValue();
        } else {
            // An absent number reads as 0.0 and not as null.
            return 0D;
        }
    }

    @Override
    public Number getNumber() throws InvalidInputException {
        // Routes getNumber through getValue, so callers also get 0.0 instead of null. There is no
        // recursion, because getValue asks the superclass.
        return getValue();
    }


    /**
     * Creates a decimal number format.
     *
     * @return decimal number format
     */
    private static NumberFormat createFormat() {
        final NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed( false );
        return format;
    }

}
