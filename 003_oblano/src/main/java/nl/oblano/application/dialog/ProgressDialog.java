/*
 * Shows a busy message and a progress bar for a running job, with a Cancel button that appears
 * only while tasks are registered. Work on another thread drives the bar through the callback from
 * getProgressListener. That callback runs its updates on the event thread, and its finish call
 * hides the dialog. Registered tasks are kept in a ProgressTracker, which the Cancel button
 * cancels all at once. Hiding is delayed so the dialog stays up for at least one second, and a
 * hierarchy listener hides it again if it becomes showing after a hide was requested.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.ui.component.ActionButton;
import nl.oblano.application.ui.component.BasePanel;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.Label;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.util.ProgressCallback;
import nl.oblano.util.ProgressTracker;
import nl.oblano.util.Task;

/**
 * This class implements a popup screen that you can use to show progress of
 * a process.
 */
public final class ProgressDialog extends AppDialog {

    private Label messageLabel;
    private JProgressBar progressBar;
    private ActionButton cancelButton;
    private ProgressListener listener;
    private ProgressTracker tracker;
    /**
     * Time of the last show, used to work out how long the dialog must remain up before hiding.
     */
    private long startTime;
    /**
     * Last visibility requested through setVisible; VisibilityWatcher compares it with the real
     * showing state.
     */
    private boolean shown;


    /**
     * Constructor.
     *
     * @param window the parent frame
     */
    public ProgressDialog(final ApplicationWindow window) {
        super(window);
        showHelp();
    }

    /**
     * Constructor.
     *
     * @param parentDialog the parent dialog
     */
    public ProgressDialog(final AppDialog parentDialog) {
        super(parentDialog);
        showHelp();
    }

    @Override
    public void setVisible(final boolean b) {
        shown = b;
        if (b) {
            packToContent();
            startTime = System.currentTimeMillis();
        } else {
            // Keep the dialog visible for at least one second
            final long time = System.currentTimeMillis() - startTime;
            try {
                // Sleeps on the calling thread for the rest of the second. For example, a hide 300
                // ms after showing waits 700 ms, while a hide after 1500 ms returns at once.
                if (time < 1000) {
                    Thread.sleep(1000 - time);
                }
            } catch (final Exception e) {
                // Fails silently
            }
        }
        // The bar animates as indeterminate while shown, until setRange supplies a real range.
        progressBar.setIndeterminate(b);
        super.setVisible(b);
    }

    /**
     * Returns a progress listener that controls the progress bar of the dialog.
     *
     * @return a progress listener
     */
    public ProgressCallback getProgressListener() {
        // Created once and reused, so every caller gets the same callback.
        if (listener == null) {
            listener = new ProgressListener();
        }
        return listener;
    }

    /**
     * Registers a task that can be cancelled with the cancel button.
     *
     * @param task the task to inform about
     */
    public void addTask(final Task task) {
        if (task == null) {
            return;
        }
        if (tracker == null) {
            tracker = new ProgressTracker();
        }
        // The first registered task makes Cancel visible; invalidate and repaint let the layout
        // take in the button.
        if (!tracker.hasTasks()) {
            cancelButton.setVisible(true);
            invalidate();
            repaint();
        }
        tracker.add(task);
    }

    /**
     * Unregisters a finished task.
     *
     * @param task the task to inform about
     */
    public void removeTask(final Task task) {
        // Nothing to do before any task was added, since only addTask creates the tracker.
        if (task == null || tracker == null) {
            return;
        }
        tracker.remove(task);
        // Removing the last task hides Cancel again.
        if (!tracker.hasTasks()) {
            cancelButton.setVisible(false);
            invalidate();
            repaint();
        }
    }

    /**
     * Sets the message of the panel. In this message you can also state the
     * reason why the dialog appears.
     *
     * @param messageItem the message of this panel.
     */
    public void setMessage(final TextItem messageItem) {
        messageLabel.setMessage(messageItem);
        invalidate();
        repaint();
    }

    /**
     * Cancel requests do nothing, so the dialog closes only through setVisible(false) or finish.
     */
    @Override
    protected void cancel() {
        // Intentionally empty
    }

    /**
     * Builds the whole layout. The Cancel button starts hidden and is only revealed by addTask
     * after the tracker exists, so CancelListener always finds a tracker.
     */
    private void showHelp() {
        setResizable(false);
        messageLabel = new Label(TextKeys.get("Msg|Busy"));
        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(400, progressBar.getPreferredSize().height));
        cancelButton = new ActionButton(TextKeys.get("Button|Cancel"));
        cancelButton.addActionListener(new CancelListener());
        cancelButton.setVisible(false);
        final BasePanel panel = new BasePanel(
                new MigLayout("insets 0, gapx 15!, gapy 8!, flowy"));
        panel.add(messageLabel, "growx, pushx");
        panel.add(progressBar, "growx, pushx");
        final ButtonBar buttonBar = new ButtonBar(cancelButton);
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        addHierarchyListener(new VisibilityWatcher());
    }

    
    private class ProgressListener implements ProgressCallback {

        @Override
        public void setRange(final int minimum, final int maximum) {
            runOnEventThread(() -> {
                // Equal bounds, such as setRange(0, 0), leave the bar indeterminate because no
                // progress can be shown.
                progressBar.setIndeterminate(minimum == maximum);
                progressBar.setMinimum(minimum);
                progressBar.setMaximum(maximum);
                progressBar.setValue(minimum);
            });
        }

        @Override
        public void setProgress(final int value, final Object label) {
            runOnEventThread(() -> {
                progressBar.setValue(value);
                if (label != null) {
                    messageLabel.setText(label.toString());
                }                
            });
        }

        @Override
        public void onStep(final int increment, final Object label) {
            // Unused in this class
        }

        @Override
        public void finish() {
            runOnEventThread(() -> {
                progressBar.setValue(progressBar.getMaximum());
                ProgressDialog.this.setVisible(false);
            });
        }
        
        /**
         * invokeAndWait makes the worker thread wait until the update is done; interruptions or
         * errors from it are ignored.
         */
        private void runOnEventThread(final Runnable runnable) {
            if (EventQueue.isDispatchThread()) {
                runnable.run();
            } else {
                try {
                    EventQueue.invokeAndWait(runnable);
                } catch (final Exception e) {
                    // Fails silently
                }
            }            
        }

    }

    private class CancelListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            tracker.cancelAll();
        }

    }

    private class VisibilityWatcher implements HierarchyListener {

        @Override
        public void hierarchyChanged(final HierarchyEvent hierarchyEvent) {
            if ((hierarchyEvent.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 &&
                    isShowing() && !shown) {
                // Calls the superclass directly to hide at once, bypassing the one-second wait in
                // this class's setVisible.
                ProgressDialog.super.setVisible(false);
            }        
        }
        
    }

}
