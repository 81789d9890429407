/*
 * Starts the program by showing a splash screen synchronously on the event dispatch thread. It
 * then initializes the program and loads the message bundles on the calling thread. Finally it
 * queues window creation and then splash closing. The event queue runs them in order, so the
 * splash closes only after the StartupTask has finished or failed.
 */
package nl.oblano.fth;

import java.awt.EventQueue;

import nl.oblano.application.ApplicationStarter;
import nl.oblano.application.splash.SplashCloseTask;
import nl.oblano.application.splash.SplashController;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.messages.Messages;

public class FileTransferHandlerMain extends ApplicationStarter {

    private static final String PROGRAM = "FileTransferHandler";
    private static final String COMMAND_LINE_SYNTAX = PROGRAM + " [-h] [-v] [-Dproperty=value]";

    public static void main(final String[] args) {

        final SplashController splashController = new SplashController(MainWindow.createAppInfo());
        try {
            EventQueue.invokeAndWait(splashController);
        } catch (final Exception ignore) {
            // Startup continues without the splash screen
        }

        initProgram(PROGRAM, COMMAND_LINE_SYNTAX, args);
        // The bundles must be loaded before StartupTask runs, since the window constructor looks
        // up texts through Messages.
        Messages.loadBundles(new String[] {"BaseText", "ApplicationText", "GenericText", "LogViewerText", "FthText"});

        EventQueue.invokeLater(new StartupTask(getLogBuffer()));
        EventQueue.invokeLater(new SplashCloseTask(splashController));

    }

    private static class StartupTask implements Runnable {

        private final LogBuffer logBuffer;

        StartupTask(final LogBuffer logBuffer) {
            this.logBuffer = logBuffer;
        }

        @Override
        public void run() {
            // Any Throwable, including errors, is passed to handleFatalError instead of escaping
            // the event dispatch thread.
            try {
                initializeGuiSettings();
                final MainWindow window = new MainWindow();
                window.setLogSink(logBuffer);
                window.start();
            } catch (final Throwable e) {
                handleFatalError(PROGRAM, e);
            }
        }

    }

}
