package nl.oblano.application.splash;

/**
 * Task to close the splash screen.
 */
public final class SplashCloseTask implements Runnable {

    // Private fields
    private final SplashController controller;

    /**
     * Constructor.
     *
     * @param controller the controller
     */
    public SplashCloseTask(final SplashController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Calling this more than once is harmless, as close() clears the window.
        controller.close();
    }

}
