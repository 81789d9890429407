/*
 * Shows a SplashPanel in an undecorated window, centred on the usable bounds of the screen under
 * the mouse pointer. When shown from a thread other than the event dispatch thread, setVisible
 * blocks until the panel has painted for the first time.
 */
package nl.oblano.application.splash;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import nl.oblano.application.data.Library;
import nl.oblano.application.ui.ScreenUtils;

/**
 * Window that shows the splash screen.
 */
public final class SplashWindow extends Window {

    // Private fields
    private final SplashPanel panel;

    /**
     * Constructor.
     *
     * @param library the library for which to display the splash screen
     */
    public SplashWindow(final Library library) {
        // Uses a new, never shown Frame as owner.
        this(new Frame(), library);
    }

    /**
     * Constructor.
     *
     * @param owner   the owner
     * @param library the library
     */
    public SplashWindow(final Frame owner, final Library library) {
        super(owner);
        panel = new SplashPanel(library);
        add(panel);
    }

    @Override
    public void setVisible(final boolean visible) {

        if (visible) {
            pack();
            final Dimension size = getPreferredSize();
            final Rectangle r = ScreenUtils.getUsableBounds(ScreenUtils.getPointerConfiguration());
            if (ScreenUtils.isNotWaylandToolkit()) {
                // Centres the window; with usable bounds at 0,0 sized 1920x1080 and a 566x366
                // window, x = (1920 - 566) / 2 = 677 and y = (1080 - 366) / 2 = 357. On the
                // Wayland toolkit no location is set.
                setLocation(
                        r.x + (r.width - size.width) / 2,
                        r.y + (r.height - size.height) / 2);
            }
        }

        super.setVisible(visible);

        // Only waits off the event thread; waiting on it would block the very paint that sets
        // loaded.
        if (visible && !EventQueue.isDispatchThread()) {

            synchronized (panel) {
                // The loop covers wakeups before the panel is loaded; interrupts are swallowed and
                // the wait goes on.
                while (!panel.isLoaded()) {
                    try {
                        panel.wait();
                    } catch (final InterruptedException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
