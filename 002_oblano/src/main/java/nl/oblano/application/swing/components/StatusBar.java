/*
 * Status bar panel with a message label that fills the bar and a status label that appears only
 * while a status is shown. A message can carry a background colour and can be cleared by a
 * one-shot timer after ten seconds. Any new message stops a pending timer, so an older timed
 * message cannot clear it. showStatus may be called from any thread and applies its changes on the
 * event dispatch thread.
 */
package nl.oblano.application.swing.components;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

/**
 * Status bar.
 */
public class StatusBar extends NamedComponentPanel {

    /**
     * Shown in place of a null message instead of an empty label.
     */
    protected static final Translatable SPACER = new PlainText("   ");

    private final ValueLabel messageLabel;
    private final ValueLabel statusLabel;

    /**
     * Pending clear timer for a timed message; null when none is running.
     */
    private Timer timer;

    public StatusBar() {
        setBorder(new EtchedBorder());
        messageLabel = new ValueLabel();
        statusLabel = new ValueLabel();
        addComponent("MESSAGE", messageLabel, "*");
    }

    // Public methods

    public void showMessageText(final Translatable message) {
        showMessage(message, null);
    }

    public void showMessage(final Translatable message, final Color background) {
        // Stopping first keeps the timer of an earlier timed message from clearing this one.
        if(timer != null) {
            timer.stop();
            timer = null;
        }
        // The label is opaque only when a background is given, so a null colour leaves it
        // transparent and no old colour shows.
        messageLabel.setOpaque(background != null);
        messageLabel.setBackground(background);
        if(message == null) {
            messageLabel.setTextValue(SPACER);
        }
        else {
            messageLabel.setTextValue(message);
        }
    }

    public void showTimedMessage(final Translatable message, final Color background) {
        showMessage(message, background);
        // Clear the message after ten seconds
        timer = new Timer(10000, new ClearMessageListener());
        // One-shot: the listener clears the message once and the timer then stops.
        timer.setRepeats(false);
        timer.start();
    }

    public void showStatus(final Translatable message) {
        // Changes to the component must happen on the event dispatch thread. Other threads block
        // until the change is done; a failure is rethrown and an interrupt is kept on the thread.
        if(EventQueue.isDispatchThread()) {
            if(message == null) {
                // Removing the label takes it out of the bar, but the same statusLabel object is
                // reused the next time a status is shown.
                removeComponent("INFO");
            }
            else {
                // findComponent prevents inserting the label twice when statuses follow each
                // other.
                if(findComponent("INFO") == null) {
                    insertComponent("STATUS", "INFO", statusLabel, "");
                }
                statusLabel.setTextValue(message);
            }
        }
        else {
            try {
                EventQueue.invokeAndWait(() -> showStatus(message));
            }
            catch(InterruptedException e) {
                // The status change may not have happened when the wait is interrupted.
                Thread.currentThread().interrupt();
            }
            catch(InvocationTargetException e) {
                // The cause is unwrapped so the caller sees the original failure from the dispatch
                // thread.
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    public void clearStatus() {
        showStatus(null);
    }

    // Inner classes

    private class ClearMessageListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Passing null shows the spacer, and the null background also turns the label's
            // opacity off.
            showMessageText((Translatable) null);
        }

    }

}
