/*
 * Starts the log viewer. It shows a splash screen, reads the command line and loads the message
 * bundles, then builds the main window on the Swing event thread and opens each file named on the
 * command line. The startup task and the splash-closing task are queued in that order, so the
 * event thread runs them one after the other and the splash stays up until the window is shown and
 * the files have been opened.
 */
package nl.oblano.logviewer;

import java.awt.EventQueue;
import java.io.File;

import nl.oblano.application.ApplicationStarter;
import nl.oblano.application.splash.SplashCloseTask;
import nl.oblano.application.splash.SplashController;
import nl.oblano.messages.Messages;

/**
 * This class is the application class for a log viewer. It will show the content of log files.
 */
public class LogViewerMain extends ApplicationStarter {

    // Constants ---------------------------------------------------------------

    private static final String PROGRAM = "LogViewer";
    private static final String COMMAND_LINE_SYNTAX = PROGRAM + " [-h] [-v] [-Dproperty=value] <filenames>";

    // Public methods ----------------------------------------------------------

    /**
     * Runs the log viewer.
     *
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        final SplashController splashController = new SplashController(MainWindow.createPreferences());
        try {
            // invokeAndWait blocks until the splash controller has run on the event thread. Any
            // failure there is swallowed, so the program still starts without a splash.
            EventQueue.invokeAndWait(splashController);
        } catch (final Exception ignored) {
            // ignore
        }
        initProgram(PROGRAM, COMMAND_LINE_SYNTAX, args);
        // Bundles are loaded here on the main thread, before StartupTask is queued, so all text is
        // available when the window is built.
        Messages.loadBundles(
                "BaseText",
                "ApplicationText",
                "GenericText",
                "LogViewerText");
        // The command line arguments returned here are used as log file names. When there are
        // none, the loop in StartupTask does nothing and the window opens empty.
        EventQueue.invokeLater(new StartupTask(getCommandLine().getArgs()));
        // Queued after StartupTask, so the splash closes only once the window is visible and the
        // files have been opened.
        EventQueue.invokeLater(new SplashCloseTask(splashController));
    }

    // Private classes ===========================================================

    private static class StartupTask implements Runnable {

        private final String[] args;

        StartupTask(final String[] args) {
            this.args = args;
        }

        @Override
        public void run() {
            try {
                initializeGuiSettings();
                final MainWindow mainWindow = new MainWindow(null);
                mainWindow.setVisible(true);
                for (final String filename: args) {
                    mainWindow.openLogFile(new File(filename));
                }
            } catch (final Throwable t) {
                // Catches Throwable so that any error while building the window or opening files
                // goes to the fatal error handler and does not escape on the event thread.
                handleFatalError(PROGRAM, t);
            }
        }

    }

}
