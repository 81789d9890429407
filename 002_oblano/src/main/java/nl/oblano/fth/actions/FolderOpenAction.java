package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Opens the selected folder.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FolderOpenAction extends nl.oblano.application.actions.FolderOpenAction {

    private final ActionListener listener;

    public FolderOpenAction(final ActionListener listener) {
        this.listener = listener;
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
