/*
 * A daemon thread repeatedly sleeps for the interval taken from the main window's application
 * settings, then runs all registered runnables together on the AWT event dispatch thread. It only
 * does so while the window is marked active. A nested window listener updates that flag and wakes
 * the paused thread. The runnable list and the flags are guarded by the handler's own monitor.
 * Callers add runnables and start the thread. Calling interrupt stops it, and the loop then
 * removes its listener from the window.
 */
package nl.oblano.application.ui;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.MainWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class periodically updates the contents of a window. It executes runnables added by calling the method {@code
 * addRunnable}, while the window is open and not iconified.
 */
public final class ScreenUpdateHandler extends Thread {

    private static final Logger LOG = LoggerFactory.getLogger(ScreenUpdateHandler.class);


    private final MainWindow window;
    private final WindowStateListener windowListener;
    private final List<Runnable> runnables;
    private final Runnable updateTask;

    private boolean enabled;
    private boolean windowActive;
    private boolean stopRequested;


    /**
     * Constructor.
     */
    public ScreenUpdateHandler(final MainWindow window) {
        super();
        this.window = window;
        this.setName("Screen Update Handler - " + window);
        // As a daemon it does not keep the JVM alive once the other threads end.
        this.setDaemon(true);
        windowListener = new WindowStateListener();
        window.addWindowListener(windowListener);
        runnables = new ArrayList<>();
        updateTask = new RunnablesRunner();

        // Both flags start true, so updates run even before any windowOpened event arrives.
        enabled = true;
        windowActive = true;
    }


    /**
     * Adds a runnable to the the list with runnables to run.
     * @param runnable the runnable to add
     */
    public synchronized void addRunnable(final Runnable runnable) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(getName() + " add runnable " + runnable);
        }
        // Duplicates, by equals, are ignored, so each runnable runs at most once per pass.
        if (!runnables.contains(runnable)) {
            runnables.add(runnable);
        }
    }


    /**
     * Returns the runnables.
     * @return the runnables
     */
    public synchronized Runnable[] getRunnables() {
        // Returns a snapshot, so RunnablesRunner can loop without holding the lock while
        // addRunnable changes the list.
        return runnables.toArray(new Runnable[0]);
    }


    @Override
    public void interrupt() {
        // The flag is needed because sleep and wait clear the interrupted status when they throw,
        // so isInterrupted alone would let the loop continue.
        stopRequested = true;
        super.interrupt();
    }


    @Override
    public void run() {

        if (LOG.isDebugEnabled()) {
            LOG.debug(getName() + " started");
        }

        while (!isInterrupted() && !stopRequested) {
            try {
                // Thread.sleep takes milliseconds, so the interval setting is read in milliseconds
                // and re-read on every pass.
                sleep(window.getApplicationSettings().getScreenUpdateInterval());
                updateScreen();
            } catch (final InterruptedException ignored) {
            }
        }
        window.removeWindowListener(windowListener);

        if (LOG.isDebugEnabled()) {
            LOG.debug(getName() + " stopped");
        }
    }


    private synchronized void setWindowActive(final boolean flag) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(getName() + " set active " + flag);
        }
        if (windowActive != flag) {
            windowActive = flag;
            if (enabled && windowActive) {
                // Wakes the thread waiting in updateScreen only when both conditions now allow an
                // update.
                notify();
            }
        }
    }


    private void updateScreen() {
        synchronized (this) {
            // An interrupt during this wait ends it and skips the update. Otherwise the loop keeps
            // waiting until the window is enabled and active again.
            while (!enabled || !windowActive) {
                try {
                    wait();
                } catch (final InterruptedException ignored) {
                    return;
                }
            }
        }
        try {
            // Blocks until every runnable has finished on the event thread, so passes never pile
            // up and the next sleep starts only after this one ends.
            EventQueue.invokeAndWait(updateTask);
        } catch (final InterruptedException ignored) {
        } catch (final Exception e) {
            LOG.error(null, e);
        }
    }



    private class RunnablesRunner implements Runnable {

        final ScreenUpdateHandler handler = ScreenUpdateHandler.this;


        @Override
        public void run() {
            final Runnable[] runnablestoRun = handler.getRunnables();
            for (final Runnable r: runnablestoRun) {
                try {
                    r.run();
                } catch (final Throwable e) {
                    // Catching Throwable keeps one failing runnable from skipping the others in
                    // the same pass.
                    LOG.error(handler.getName() + ": runnable " + r, e);
                }
            }
        }

    }



    private class WindowStateListener extends WindowAdapter {

        final ScreenUpdateHandler handler = ScreenUpdateHandler.this;


        @Override
        public void windowOpened(final WindowEvent e) {
            handler.setWindowActive(true);
        }


        @Override
        public void windowClosed(final WindowEvent e) {
            // Closing and iconifying both pause updates until the window is opened or deiconified
            // again.
            handler.setWindowActive(false);
        }


        @Override
        public void windowIconified(final WindowEvent e) {
            handler.setWindowActive(false);
        }


        @Override
        public void windowDeiconified(final WindowEvent e) {
            handler.setWindowActive(true);
        }

    }

}
