package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.messages.Literals;

/**
 * Moves the selected files to another folder.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FileMoveAction extends AppAction {

    private final ActionListener listener;

    public FileMoveAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|File|Move"));
        setTooltip(Literals.literal("Action|File|Move"));
        setActionCommand("FileMoveAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
