/*
 * Reports the main window's current size in a message dialog, opened with Shift+F8.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.atm.MainWindow;
import nl.oblano.messages.PlainText;

public final class ShowWindowSizeAction extends MessageAction {

    private static final KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F8, KeyEvent.SHIFT_DOWN_MASK);

    private final MainWindow application;

    public ShowWindowSizeAction(MainWindow application) {
        super(application);
        this.application = application;
        setName(new PlainText("Show window size"));
        setActionCommand("ShowWindowSizeAction");
        setAccelerators(shortcut, application.getSettings().getShortcut("ShowWindowSizeAction"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dimension's toString gives the class name followed by width and height, e.g.
        // java.awt.Dimension[width=1200,height=800].
        showMessage(new PlainText("Window size"), application.getSize().toString());
    }

}
