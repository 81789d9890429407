package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.messages.Literals;

/**
 * Compresses the selected files into a zip file.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FileCompressAction extends AppAction {

    private final ActionListener listener;

    public FileCompressAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|File|Compress"));
        setTooltip(Literals.literal("Action|File|Compress"));
        setActionCommand("FileCompressAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
