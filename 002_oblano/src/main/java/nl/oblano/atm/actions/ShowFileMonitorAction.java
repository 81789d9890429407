/*
 * Shows the file monitor's own description in a message dialog, opened with Shift+F9.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.atm.MainWindow;
import nl.oblano.messages.PlainText;

public final class ShowFileMonitorAction extends MessageAction {

    /**
     * Fixed shortcut; a second, user-set shortcut is read from the settings under the action
     * command name.
     */
    private static final KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F9, KeyEvent.SHIFT_DOWN_MASK);

    private final MainWindow application;

    public ShowFileMonitorAction(MainWindow application) {
        super(application);
        this.application = application;
        setName(new PlainText("Show File Monitor status"));
        setActionCommand("ShowFileMonitorAction");
        setAccelerators(shortcut, application.getSettings().getShortcut("ShowFileMonitorAction"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The monitor builds this text at the moment of the call; nothing is cached here.
        String info = application.getFileHandler().getFileMonitor().describe();
        showMessage(new PlainText("File Monitor info"), info);
    }

}
