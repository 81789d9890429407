package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Action that closes the window; closing the root window ends the program.
 */
public class ExitAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    public ExitAction(final MainWindow window) {
        super(window);
        setName(Literals.literal("Action|File|Exit"));
        setActionCommand("FileExitAction");
        setAccelerators(KeyboardShortcuts.getQuitKeyStroke(),
                        window.getApplicationSettings().getShortcut("FileExitAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        getWindow().closeWindow();
    }

}
