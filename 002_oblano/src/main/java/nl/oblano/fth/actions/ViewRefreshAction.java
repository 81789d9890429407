package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.RefreshAction;

/**
 * Lists the current folder again.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class ViewRefreshAction extends RefreshAction {

    private final ActionListener listener;

    public ViewRefreshAction(final ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
