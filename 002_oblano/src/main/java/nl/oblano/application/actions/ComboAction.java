package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

/**
 * Base class for actions that do nothing when performed themselves, such as menus.
 */
public abstract class ComboAction extends AppAction {

    @Override
    public void actionPerformed(final ActionEvent e) {
    }

}
