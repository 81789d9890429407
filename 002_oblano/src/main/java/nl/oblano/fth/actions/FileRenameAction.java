/*
 * Rename command for a file panel, bound to F2 with no modifiers and shown with a pencil icon. It
 * forwards a fresh ActionEvent carrying the command "FileRenameAction" to the panel's listener,
 * which does the renaming.
 */
package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

/**
 * Renames the selected file.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FileRenameAction extends AppAction {

    private final ActionListener listener;

    public FileRenameAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|File|Rename"));
        setTooltip(Literals.literal("Action|File|Rename"));
        setIcons(IconLibrary.IconName.PENCIL);
        setActionCommand("FileRenameAction");
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Source and id are copied from the incoming event, so only the command differs from what
        // was fired.
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
