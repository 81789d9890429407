/*
 * Minimises the main window to an icon when performed, bound to the Escape key with no modifiers.
 * It sets only a command and an accelerator, so it has no name, tooltip or icon.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import nl.oblano.application.MainWindow;

public class WindowIconifyAction extends AppAction {

    private final MainWindow application;

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public WindowIconifyAction(final MainWindow application) {
        this.application = application;
        setActionCommand("WindowIconifyAction");
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        application.setExtendedState(JFrame.ICONIFIED);
    }

}
