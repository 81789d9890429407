package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Goes to the parent folder.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FolderLevelUpAction extends nl.oblano.application.actions.FolderLevelUpAction {

    private final ActionListener listener;

    public FolderLevelUpAction(final ActionListener listener) {
        this.listener = listener;
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
