package nl.oblano.fth.test;

import nl.oblano.application.actions.ComboAction;
import nl.oblano.messages.PlainText;

/**
 * Menu for testing purposes.
 */
public final class TestMenu extends ComboAction {

    /**
     * The label uses PlainText rather than a Literals lookup.
     */
    public TestMenu() {
        super();
        setName(new PlainText("Test"));
    }

}
