package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.messages.Literals;

/**
 * Extracts the selected zip file.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FileExtractAction extends AppAction {

    private final ActionListener listener;

    public FileExtractAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|File|Extract"));
        setTooltip(Literals.literal("Action|File|Extract"));
        setActionCommand("FileExtractAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
