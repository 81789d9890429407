package nl.oblano.application.swing.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import nl.oblano.util.InvalidInputException;

import org.junit.jupiter.api.Test;

/**
 * The number rules of the integer field that the port and id fields rest on.
 */
class IntegerFieldTest {

    @Test
    void shownValueReadsBackAndTypedTextIsParsed() throws Exception {
        final IntegerField field = new IntegerField(5);
        field.setValue(2222);
        assertEquals(2222, field.getValue());
        field.setPlainFormat(true);
        assertEquals("2222", field.getText());
        field.setText(" 21 ");
        assertEquals(21, field.getValue());
    }

    @Test
    void textThatIsNoWholeNumberIsRefused() {
        final IntegerField field = new IntegerField(5);
        field.setText("12a");
        assertThrows(InvalidInputException.class, field::getValue);
        field.setText("1.5");
        assertThrows(InvalidInputException.class, field::getValue);
        field.setText("99999999999");
        assertThrows(InvalidInputException.class, field::getValue);
    }

    @Test
    void emptyFieldIsNullOnlyWhenAllowed() throws Exception {
        final IntegerField field = new IntegerField(5);
        assertThrows(InvalidInputException.class, field::getValue);
        field.setEmptyAllowed(true);
        assertNull(field.getValue());
    }

}
