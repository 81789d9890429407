package nl.oblano.application.splash;

import nl.oblano.application.data.Library;

/**
 * Shows the splash screen.
 */
public final class SplashController implements Runnable {

    // Private fields
    private final Library info;
    private SplashWindow window;

    /**
     * Constructor.
     *
     * @param info the library info
     */
    public SplashController(final Library info) {
        this.info = info;
    }

    @Override
    public void run() {
        // Off the event thread, setVisible returns only after the splash has painted.
        window = new SplashWindow(info);
        window.setVisible(true);
    }

    /**
     * Closes the splash screen.
     */
    public void close() {
        // Does nothing when never shown or already closed.
        if (window != null) {
            window.dispose();
            window = null;
        }
    }

}
