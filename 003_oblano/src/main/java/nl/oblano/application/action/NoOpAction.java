package nl.oblano.application.action;

import java.awt.event.ActionEvent;

/**
 * Base class for no operation actions.
 */
public abstract class NoOpAction extends BaseAction {

    @Override
    public void actionPerformed(final ActionEvent event) {
        // No action performed
    }

}
