package nl.oblano.application.swing.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JRadioButton;

import nl.oblano.util.InvalidInputException;

import org.junit.jupiter.api.Test;

/**
 * The number rules of the integer field that the port and id fields rest on, and the selection
 * rules of the radio button group that the selection dialogs rest on.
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
    void groupEmptiedWhileAButtonIsSelectedTakesAPreselectedNewButton() {
        // A button chosen, the group emptied to be filled anew, then a new button that comes chosen
        final SelectableGroup group = new SelectableGroup();
        final JRadioButton old = new JRadioButton();
        group.add(old);
        old.setSelected(true);
        group.clearButtons();
        final JRadioButton chosen = new JRadioButton();
        chosen.setSelected(true);
        group.add(chosen);
        assertTrue(chosen.isSelected());
        assertSame(chosen, group.getSelectedButton());
    }

    @Test
    void emptyFieldIsNullOnlyWhenAllowed() throws Exception {
        final IntegerField field = new IntegerField(5);
        assertThrows(InvalidInputException.class, field::getValue);
        field.setEmptyAllowed(true);
        assertNull(field.getValue());
    }

}
