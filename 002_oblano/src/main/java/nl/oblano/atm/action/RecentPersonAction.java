/*
 * A single menu item that shows one given person in the window; isAlwaysEnabled returns true, so
 * it is usable whatever the window's state.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.PlainText;

/**
 * Selects a recently selected person.
 */
public final class RecentPersonAction extends AppAction {


    private final MainWindow window;
    private final Person person;


    public RecentPersonAction(final MainWindow window, final Person person) {
        this.window = window;
        this.person = person;
        // The label is the person's text followed by " - #" and the id, so people whose text is
        // the same still get distinct labels.
        setName(new PlainText(person.toString() + " - #" + person.getId()));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        window.showPerson(person);
    }


    @Override
    public boolean isAlwaysEnabled() {
        return true;
    }


}
