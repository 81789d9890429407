package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Pastes the files of the clipboard into the current folder.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FilePasteAction extends AppAction {

    private final ActionListener listener;

    public FilePasteAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|Edit|Paste"));
        setTooltip(Literals.literal("Action|Edit|Paste"));
        setActionCommand("FilePasteAction");
        setAccelerator(KeyboardShortcuts.getPasteKeyStroke());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
