package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import nl.oblano.messages.Translatable;

/**
 * Action that carries a value and delegates its handling to another action.
 */
public class ValueAction<T> extends AppAction {

    private final AppAction action;
    private final T value;

    /**
     * Creates a new instance.
     *
     * @param action the action
     * @param value  the value for the action
     * @param name   the name of the action
     */
    public ValueAction(final AppAction action, final T value, final Translatable name) {
        this.action = action;
        this.value = value;
        setName(name);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        action.actionPerformed(e);
    }

    @Override
    public boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * Returns the value of this action.
     *
     * @return the value of this action
     */
    public T getValue() {
        return value;
    }

}
