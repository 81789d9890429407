package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Puts the selected files on the clipboard to be copied.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FileCopyAction extends AppAction {

    private final ActionListener listener;

    public FileCopyAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|Edit|Copy"));
        setTooltip(Literals.literal("Action|Edit|Copy"));
        setActionCommand("FileCopyAction");
        setAccelerator(KeyboardShortcuts.getCopyKeyStroke());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
