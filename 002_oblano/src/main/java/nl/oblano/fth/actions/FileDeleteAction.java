/*
 * Delete command for a file panel, with the Delete key from KeyboardShortcuts as its accelerator.
 * It deletes nothing itself. It passes the panel's listener a new ActionEvent carrying the command
 * "FileDeleteAction", and the listener dispatches on that command.
 */
package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Deletes the selected files.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FileDeleteAction extends AppAction {

    private final ActionListener listener;

    public FileDeleteAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|File|Delete"));
        setTooltip(Literals.literal("Action|File|Delete"));
        setIcons(IconLibrary.IconName.EDIT_DELETE);
        setActionCommand("FileDeleteAction");
        setAccelerator(KeyboardShortcuts.getDeleteKeyStroke());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The event is rebuilt, so the listener sees this action's command whatever command the
        // incoming event carried.
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
