package nl.oblano.application.gui;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.ApplicationWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which handles the updating of the screen.
 *
 */
public final class ScreenUpdateHandler extends Thread {

    /** Logger. */
    private static final Logger logger = LoggerFactory.getLogger(ScreenUpdateHandler.class);

    /** Reference to the related window. */
    private final ApplicationWindow window;

    /** Window listener. */
    private final WindowStateListener windowListener;

    /** Actions which should be performed. */
    private final List<Runnable> tasks;
    /** Runs all tasks.*/
    private final Runnable runner;

    /** Is the thread enabled. */
    private boolean enabled;
    /** Is the window active. */
    private boolean active;

    /** Manual interruption. */
    private boolean interrupted;

    /**
     * Creates a new instance.
     *
     * @param applicationWindow application window
     */
    public ScreenUpdateHandler(final ApplicationWindow applicationWindow) {
        super();
        this.window = applicationWindow;
        setName("Screen Update Handler - " + this.window);
        // Daemon thread, so it never keeps the JVM alive on its own.
        setDaemon(true);
        this.windowListener = new WindowStateListener();
        this.window.addWindowListener(this.windowListener);
        this.tasks = new ArrayList<>();
        this.runner = new RunnablesTask();
        this.enabled = true;
        this.active = true;
    }

    /**
     * Adds a runnable to the queue.
     *
     * @param runnable runnable
     */
    public synchronized void addRunnable(final Runnable runnable) {
        if(logger.isDebugEnabled()) {
            logger.debug(getName() + " add runnable " + runnable);
        }
        // Duplicates (by equals) are ignored. Tasks run in the order they were first added.
        if(!tasks.contains(runnable)) {
            tasks.add(runnable);
        }
    }

    /**
     * Returns a copy of the current list with runnables.
     *
     * @return list with runnables
     */
    public synchronized Runnable[] getRunnables() {
        // Returns a copy, so a task may add runnables while the list is being iterated. The lock
        // is held only while copying.
        return tasks.toArray(new Runnable[0]);
    }

    @Override
    public void interrupt() {
        interrupted = true;
        super.interrupt();
    }

    @Override
    public void run() {

        if(logger.isDebugEnabled()) {
            logger.debug(getName() + " started");
        }

        // Two stop flags are checked. When sleep throws InterruptedException it clears the
        // thread's interrupt status, so an interrupt that arrives during sleep is seen only
        // through the manual flag.
        while (!isInterrupted() && !interrupted) {
            try {
                // The interval is read again on every cycle, so a changed option takes effect from
                // the next sleep.
                sleep(window.getOptions().getScreenUpdateInterval());
                updateScreen();
            } catch (InterruptedException e) {
                // not used
            }
        }

        // The listener is removed only after the loop ends, so state changes are tracked for the
        // whole lifetime of the thread.
        window.removeWindowListener(windowListener);

        if(logger.isDebugEnabled()) {
            logger.debug(getName() + " stopped");
        }

    }

    /**
     * Sets the active state of the screen updater.
     *
     * @param active true if active, false if inactive
     */
    private synchronized void setActive(final boolean active) {
        if(logger.isDebugEnabled()) {
            logger.debug(getName() + " set active " + active);
        }
        if(this.active != active) {
            this.active = active;
            // notify only when the state becomes runnable. Going inactive needs no wakeup because
            // updateScreen checks the state before each run.
            if(enabled && this.active) {
                notify();
            }
        }
    }

    /**
     * Updates the screen.
     */
    private void updateScreen() {
        synchronized (this) {
            // The wait is in a loop so a wakeup only continues once the handler is both enabled
            // and active. While the window is iconified or closed, no updates run.
            while(!enabled || !active) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        try {
            // invokeAndWait blocks until all tasks have run on the event dispatch thread. The next
            // interval therefore starts only after the previous update has finished, and updates
            // never pile up in the event queue.
            EventQueue.invokeAndWait(runner);
        } catch (InterruptedException ie) {
            // not used
        } catch (Exception e) {
            logger.error(null, e);
        }
    }

    /**
     * Listener for activations of the window.
     */
    private class WindowStateListener extends WindowAdapter {

        @Override
        public void windowOpened(final WindowEvent e) {
            setActive(true);
        }

        @Override
        public void windowClosed(final WindowEvent e) {
            setActive(false);
        }

        @Override
        public void windowIconified(final WindowEvent e) {
            setActive(false);
        }

        @Override
        public void windowDeiconified(final WindowEvent e) {
            setActive(true);
        }

    }

    /**
     * Handles the update tasks.
     */
    private class RunnablesTask implements Runnable {

        @Override
        public void run() {
            for(final Runnable runnable: getRunnables()) {
                try {
                    runnable.run();
                } catch(Throwable t) {
                    logger.error(getName() + ": runnable " + runnable, t);
                }
            }
        }

    }

}
