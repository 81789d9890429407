/*
 * Diagnostic action bound to Alt+F8 that prints the component currently holding keyboard focus to
 * standard output, so focus problems can be checked while the UI runs.
 */
package nl.oblano.atm.actions;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.messages.PlainText;

/**
 * Action for testing the focus owner.
 */
public final class FocusOwnerTestAction extends AppAction {


    /** Shortcut for testing the focus owner. */
    private static final KeyStroke focusOwnerShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.ALT_DOWN_MASK);


    /**
     * Creates an instance.
     */
    public FocusOwnerTestAction() {
        setName(new PlainText("Test focus"));
        setAccelerator(focusOwnerShortcut);
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // getFocusOwner can return null, for example when no component of this application has
        // focus, and the print then shows null.
        Component owner = focusManager.getFocusOwner();
        System.out.println("Focus owner: "+ owner);
    }

}
