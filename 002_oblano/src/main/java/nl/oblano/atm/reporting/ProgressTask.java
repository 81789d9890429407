package nl.oblano.atm.reporting;

import nl.oblano.util.CancelListener;
import nl.oblano.util.Cancellable;
import nl.oblano.util.ProgressListener;
import nl.oblano.util.ProgressNotifier;

/**
 * Progress task can be used to report progress and to send the cancel signal to the processing task.
 */
public class ProgressTask extends ProgressNotifier implements CancelListener, Cancellable, ProgressListener {

    private Object target;
    private boolean cancelled;

    /**
     * Sets the target object.
     *
     * @param target Object which executes the task
     */
    public void setTarget(final Object target) {
        // Detaches from the previous notifier first, so an old target can no longer send progress
        // through this task.
        if (this.target instanceof ProgressNotifier) {
            ((ProgressNotifier)this.target).removeProgressListener(this);
        }
        this.target = target;
        if (target instanceof ProgressNotifier) {
            ((ProgressNotifier)target).addProgressListener(this);
        } else if (target != null) {
            // A target that cannot report progress gets a single (0, 0) event. A null target gets
            // none.
            onProgress(0, 0);
        }
    }

    @Override
    public void onCancel() {
        // The flag is set before forwarding, so isCancelled turns true even for targets that are
        // not CancelListeners.
        cancelled = true;
        if (target instanceof CancelListener) {
            ((CancelListener)target).onCancel();
        }
    }

    @Override
    public void onProgress(final int current, final int total) {
        fireProgress(current, total);
    }

    @Override
    public void onStatus(final int type, final Object data) {
        fireStatus(type, data);
    }

    /**
     * Detail and done events are not passed on to this task's listeners.
     */
    @Override
    public void onDetail(final int type, final Object data) {
    }

    @Override
    public void onDone() {
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Resets the task.
     */
    public void reset() {
        // Clears the flag and detaches from the target. Passing null sends no progress event.
        cancelled = false;
        setTarget(null);
    }

}
