/*
 * Minimizes the owner window by setting its extended state to ICONIFIED. The action is bound to
 * the Escape key with no modifiers.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import nl.oblano.application.ApplicationWindow;

/**
 * Action to iconify a window.
 */
public class WindowIconifyAction extends BaseAction {

    private final ApplicationWindow owner;


    public WindowIconifyAction(final ApplicationWindow owner) {
        this.owner = owner;
        setActionCommand("WindowIconifyAction");
        // Set directly, so user accelerator settings do not apply; with no name set, toString
        // shows only the class name.
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        owner.setExtendedState(JFrame.ICONIFIED);
    }

}
