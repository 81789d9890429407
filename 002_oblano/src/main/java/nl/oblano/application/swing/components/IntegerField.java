package nl.oblano.application.swing.components;

import java.text.NumberFormat;

import nl.oblano.messages.MessageKey;
import nl.oblano.util.InvalidInputException;

/**
 * Component for entering a whole number.
 */
public class IntegerField extends NumericField {

    /**
     * When false, an empty field is refused by getValue.
     */
    private boolean emptyAllowed;

    /**
     * Constructor.
     *
     * @param size the number of columns.
     */
    public IntegerField( final int size ) {
        super( NumberFormat.getIntegerInstance(), size );
    }

    /**
     * Returns the whole number in the field. An empty field gives null when empty values are
     * allowed, and is refused otherwise.
     *
     * @return the number, or null for an allowed empty field
     * @throws InvalidInputException if the text is not a whole number, or empty while not allowed
     */
    public Integer getValue() throws InvalidInputException {
        final Number number = getNumber();
        if( number == null ) {
            if( emptyAllowed ) {
                return null;
            }
            throw new InvalidInputException( new MessageKey( "Msg|InvalidNumber", "" ) );
        }
        // The integer format parses "1.5" as 1 and stops at the dot, which getNumber refuses; a
        // value outside the int range is refused here.
        if( number.longValue() < Integer.MIN_VALUE || number.longValue() > Integer.MAX_VALUE ) {
            throw new InvalidInputException( new MessageKey( "Msg|InvalidNumber", getTrimmedText() ) );
        }
        return number.intValue();
    }

    /**
     * Shows the number; null empties the field.
     *
     * @param value the number or null
     */
    public void setValue( final Number value ) {
        setNumber( value );
    }

    /**
     * Shows the number.
     *
     * @param value the number
     */
    public void setValue( final int value ) {
        setNumber( value );
    }

    /**
     * Defines whether an empty field is a valid value (null).
     *
     * @param emptyAllowed if true, an empty field gives null
     */
    public void setEmptyAllowed( final boolean emptyAllowed ) {
        this.emptyAllowed = emptyAllowed;
    }

    /**
     * With the plain format the number is shown without grouping separators, e.g. a year as
     * "1850" and not "1,850".
     *
     * @param plainFormat if true, no grouping separators are shown
     */
    public void setPlainFormat( final boolean plainFormat ) {
        final NumberFormat format = NumberFormat.getIntegerInstance();
        format.setGroupingUsed( !plainFormat );
        setFormat( format );
    }

}
