package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

/**
 * Goes back to the previous folder of the history.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FolderBackAction extends AppAction {

    private final ActionListener listener;

    public FolderBackAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|Folder|Back"));
        setTooltip(Literals.literal("Action|Folder|Back"));
        setIcons(IconLibrary.IconName.GO_BACK);
        setActionCommand("FolderBackAction");
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK));
    }

    /**
     * Enables the action when there is a folder to go to.
     */
    public void setAvailable(final boolean available) {
        setEnabled(available);
    }

    /**
     * Sets the folder the action goes to; null when there is none.
     */
    public void setTarget(final String target) {
        setAvailable(target != null);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
