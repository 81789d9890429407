package nl.oblano.atm.facts.model;

import java.awt.event.MouseListener;

import nl.oblano.application.actions.AppAction;

/**
 * Interface for mouse listeners that are 'action based', e.g. a double click triggers an action.
 */
public interface ActionMouseListener extends MouseListener {

    /**
     * May be null; RecordTable then binds no Enter key, and double-clicks do nothing.
     */
    AppAction getAction();

}
