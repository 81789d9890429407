package nl.oblano.application.swing.components;

import java.text.NumberFormat;
import java.text.ParsePosition;

import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.InvalidInputException;

/**
 * Text field for entering a number in a given number format.
 */
public class NumericField extends PopupTextField {

    private NumberFormat format;

    /**
     * Constructor.
     *
     * @param format  the number format for reading and showing the number
     * @param columns the number of columns
     */
    public NumericField( final NumberFormat format, final int columns ) {
        super( columns );
        this.format = format;
    }

    /**
     * Returns the number in the field, or null when the field is empty. Text that is not a number
     * as a whole, such as "12a", is refused.
     *
     * @return the number or null
     * @throws InvalidInputException if the text is not a number
     */
    public Number getNumber() throws InvalidInputException {
        final String text = getTrimmedText();
        if( text.isEmpty() ) {
            return null;
        }
        final ParsePosition position = new ParsePosition( 0 );
        final Number number = format.parse( text, position );
        if( number == null || position.getIndex() != text.length() ) {
            throw new InvalidInputException( new MessageKey( "Msg|InvalidNumber", text ) );
        }
        return number;
    }

    /**
     * Shows the number in the field's format; null empties the field.
     *
     * @param number the number or null
     */
    public void setNumber( final Number number ) {
        if( number == null ) {
            setText( "" );
        } else {
            setText( format.format( number ) );
        }
    }

    /**
     * Sets the number format. A number already in the field is shown again in the new format;
     * text that is not a number is left as it is.
     *
     * @param format the number format
     */
    public void setFormat( final NumberFormat format ) {
        Number number = null;
        try {
            number = getNumber();
        } catch( InvalidInputException e ) {
            // the text is kept as it is
        }
        this.format = format;
        if( number != null ) {
            setNumber( number );
        }
    }

}
