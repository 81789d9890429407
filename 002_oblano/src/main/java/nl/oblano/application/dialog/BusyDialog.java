package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JProgressBar;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;
import nl.oblano.util.CancelListener;
import nl.oblano.util.CancelNotifier;
import nl.oblano.util.ProgressListener;

/**
 * Dialog that is shown while a task takes some time to complete. When hidden, the dialog stays visible until it has
 * been shown for at least 1000 ms. It is possible to show additional messages.
 *
 */
public final class BusyDialog extends BaseDialog {

    private ValueLabel messageLabel;
    private JProgressBar progressBar;

    private LocalizedButton cancelButton;
    private ProgressCallback progressCallback;
    /**
     * Created lazily when the first task is added.
     */
    private CancelNotifier pendingTasks;

    private Timer hideTimer;
    /**
     * Time of the last show, used to work out how long the dialog must still stay visible.
     */
    private long startTime;

    /**
     * Last state requested through setVisible; ShowingWatcher uses it to undo a show that happens
     * while hiding was requested.
     */
    private boolean visibleRequested;


    /**
     * Creates new dialog with an default message.
     * @param owner the owner window
     */
    public BusyDialog(final Window owner) {

        this(owner, Literals.literal("Msg|Busy"));

    }


    /**
     * Creates new dialog with the specified message.
     * @param owner   the owner window
     * @param message the main text to be shown in the dialog
     */
    public BusyDialog(final Window owner, final Translatable message) {

        super(owner);

        setResizable(false);

        messageLabel = new ValueLabel(message);

        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(400, progressBar.getPreferredSize().height));

        cancelButton = new LocalizedButton(Literals.literal("Button|Cancel"));
        cancelButton.addActionListener(new CancelButtonListener());
        cancelButton.setVisible(false); // will be made visible when there is something to cancel

        final TooltipPanel contentPanel = new TooltipPanel(new MigLayout("insets 0, gapx 15!, gapy 8!, flowy"));
        contentPanel.add(messageLabel, "growx, pushx");
        contentPanel.add(progressBar, "growx, pushx");

        final ButtonPanel buttonBar = new ButtonPanel(cancelButton);

        add(contentPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // hides the dialog again when it gets shown while it should be hidden
        addHierarchyListener(new ShowingWatcher());

    }


    /**
     * Shows or hides the dialog. Hiding is delayed until the dialog has been shown for at least 1000 ms.
     *
     */
    @Override
    public void setVisible(final boolean visible) {

        visibleRequested = visible;

        if(visible) {

            // A pending delayed hide is completed at once, so the timer cannot later hide the
            // dialog that is being shown now.
            if(hideTimer != null && hideTimer.isRunning()) {
                // a pending delayed hide is done at once
                hideBusy(true);
            }
            pack();
            // Restarts the minimum display time for this showing.
            startTime = System.currentTimeMillis();
            progressBar.setIndeterminate(true);
            super.setVisible(true);
        } else {
            final long minShowTime = 1000;
            final long showingTime = System.currentTimeMillis() - startTime;
            // E.g. hidden 300 ms after showing: 1000 - 300 = 700 ms remain, so the hide fires
            // after 700 ms. If the dialog is not showing or has been up for at least 1000 ms, it
            // is hidden immediately.
            final long showRemainingTime = minShowTime - showingTime;
            if(showRemainingTime > 0 && isShowing()) {
                if(hideTimer == null) {
                    // One non-repeating timer is reused; restart replaces any pending delay.
                    hideTimer = new Timer(0, new HideTimerListener());
                    hideTimer.setRepeats(false);
                }
                hideTimer.setInitialDelay((int)showRemainingTime);
                hideTimer.restart();
            } else {
                hideBusy(false);
            }
        }

    }


    /**
     * Hides the dialog.
     * @param stopTimer if <tt>true</tt> stops the timer
     */
    private void hideBusy(final boolean stopTimer) {
        if(stopTimer) {
            // Called with true only while the timer exists and is running.
            hideTimer.stop();
        }
        // Stops the indeterminate animation while hidden.
        progressBar.setIndeterminate(false);
        super.setVisible(false);
    }


    /**
     * Returns the listener that can be used to update the progress bar and status message of this dialog.
     * @return the progress listener for this dialog
     */
    public ProgressListener applyUpdate() {
        // One callback per dialog, created on first use.
        if(progressCallback == null) {
            progressCallback = new ProgressCallback();
        }
        return progressCallback;
    }


    /**
     * Add a cancel task that will be notified when the user clicks the cancel button.
     * @param task the task to be added to the notifier
     */
    public void addTask(final CancelListener task) {

        if(task == null) {
            return;
        }

        if(pendingTasks == null) {
            pendingTasks = new CancelNotifier();
        }

        // The cancel button appears with the first task and disappears with the last; layout is
        // refreshed because the button bar content changes.
        if(!pendingTasks.hasListeners()) {
            cancelButton.setVisible(true);
            invalidate();
            repaint();
        }

        pendingTasks.addCancelListener(task);

    }


    /**
     * Removes the given cancel task.
     * @param task the task to be removed from the notifier
     */
    public void removeTask(final CancelListener task) {

        if(task == null || pendingTasks == null) {
            return;
        }

        pendingTasks.removeCancelListener(task);

        if(!pendingTasks.hasListeners()) {
            cancelButton.setVisible(false);
            invalidate();
            repaint();
        }

    }


    /**
     * Sets the message to be displayed to the user.
     * @param message the message
     */
    public void setMessage(final Translatable message) {
        messageLabel.setTextValue(message);
        invalidate();
        repaint();
    }


    @Override
    protected void cancel() {
        // intentionally empty: the dialog is not closed on cancel
    }


    /**
     * Callback to receive progress update events.
     */
    private class ProgressCallback implements ProgressListener {

        @Override
        public void onProgress(final int min, final int max) {
            runOnEventThread(() -> {
                // Equal bounds give no measurable range, so the bar stays indeterminate; the value
                // starts at min.
                progressBar.setIndeterminate(min == max);
                progressBar.setMinimum(min);
                progressBar.setMaximum(max);
                progressBar.setValue(min);
            });
        }


        @Override
        public void onStatus(final int status, final Object message) {
            runOnEventThread(() -> {
                progressBar.setValue(status);
                // A null message keeps the current text.
                if(message != null) {
                    messageLabel.setText(message.toString());
                }
            });
        }


        @Override
        public void onDetail(final int position, final Object message) {
            // not supported
        }


        @Override
        public void onDone() {
            runOnEventThread(() -> {
                progressBar.setValue(progressBar.getMaximum());
                // Goes through the delayed hide, so a short task still keeps the dialog up for the
                // minimum time.
                setVisible(false);
            });
        }


        private void runOnEventThread(final Runnable runnable) {
            // Updates always run on the event thread; from another thread invokeAndWait blocks the
            // caller until the update is done, and failures of that call are ignored.
            if(EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                try {
                    EventQueue.invokeAndWait(runnable);
                } catch(Exception e) {
                    // ignored
                }
            }
        }

    }


    private class CancelButtonListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The button is visible only after addTask has created the notifier, so pendingTasks
            // is set here.
            pendingTasks.notifyCancel();
        }

    }


    private class HideTimerListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            hideBusy(false);
        }

    }


    private class ShowingWatcher implements HierarchyListener {

        @Override
        public void hierarchyChanged(final HierarchyEvent e) {
            // Reacts only to showing changes; hides through the superclass so visibleRequested and
            // the timer stay untouched.
            if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !visibleRequested) {
                // shown although hiding was requested: hide it again
                BusyDialog.super.setVisible(false);
            }
        }

    }

}
