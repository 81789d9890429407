package nl.oblano.atm.ui.age;

import javax.swing.Action;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.swing.components.ActionMenuItem;
import nl.oblano.atm.data.genealogy.Person;

/**
 * Menu item with a reference to a person.
 */
public final class PersonMenuItem extends ActionMenuItem {

    private Person person;

    /**
     * The constructor.
     * @param action the action
     */
    public PersonMenuItem(final Action action) {
        super(action);
    }

    /**
     * Returns the selected person.
     * @return the person
     */
    public Person getPerson() {
        return person;
    }

    /**
     * Sets the selected person.
     * @param person the person
     */
    public void setPerson(final Person person) {
        this.person = person;
    }

    /**
     * Returns the action.
     * @return the action
     */
    public AppAction getTypedAction() {
        // The action passed to the constructor must be an AppAction, or this cast throws
        // ClassCastException.
        return (AppAction)super.getAction();
    }

    /**
     * Returns the same object as getTypedAction, so both views of the action always agree.
     */
    @Override
    public Action getAction() {
        return getTypedAction();
    }

}
