package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates a folder in the current folder.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FolderNewAction extends nl.oblano.application.actions.FolderNewAction {

    private final ActionListener listener;

    public FolderNewAction(final ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
