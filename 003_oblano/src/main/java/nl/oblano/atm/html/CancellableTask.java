/*
 * Relays progress and message events from a changeable target to this object's own listeners, and
 * passes cancellation on to that target. setTarget moves the listener registration from the old
 * target to the new one. The cancelled flag stays set until reset(), which also detaches the
 * target.
 */
package nl.oblano.atm.html;

import nl.oblano.common.ProgressCallback;
import nl.oblano.common.ProgressListener;
import nl.oblano.common.ProgressReporter;
import nl.oblano.common.Task;

/**
 * Class for running a cancellable task.
 */
public class CancellableTask extends ProgressReporter implements Task, ProgressListener, ProgressCallback {

    private Object target;
    private boolean cancelled;

    /**
     * Detaches from the old target before attaching to the new one, so the old target cannot keep
     * feeding progress. A target that cannot report progress fires a single progress of 0 out of 0
     * instead.
     */
    public void setTarget(final Object t) {
        if (target instanceof ProgressReporter) {
            ((ProgressReporter)target).removeListener(this);
        }
        target = t;
        if (target instanceof ProgressReporter) {
            ((ProgressReporter)target).addListener(this);
        }
        else if (target != null) {
            progressChanged(0, 0);
        }
    }

    @Override
    public void cancel() {
        // The flag is set even when the target is not a Task, so code that polls isCancelled still
        // sees the request.
        cancelled = true;
        if (target instanceof Task) {
            ((Task)target).cancel();
        }
    }

    @Override
    public void progressChanged(final int p, final int m) {
        fireProgress(p, m);
    }

    @Override
    public void messageReceived(final int code, final Object message) {
        fireMessage(code, message);
    }

    @Override
    public void statusReceived(final int code, final Object message) {
        // Ignore message.
    }

    @Override
    public void taskFinished()  {
        // Nothing to do.
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void reset() {
        cancelled = false;
        setTarget(null);
    }

}
