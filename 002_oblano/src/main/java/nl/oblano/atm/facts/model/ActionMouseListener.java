package nl.oblano.atm.facts.model;

import java.awt.event.MouseListener;

import nl.oblano.application.action.AbstractAction2;

/**
 * Interface for mouse listeners that are 'action based', e.g. a double click triggers an action.
 */
public interface ActionMouseListener extends MouseListener {

    /**
     * May be null; RecordTable then binds no Enter key, and double-clicks do nothing.
     */
    AbstractAction2 getAction();

}
