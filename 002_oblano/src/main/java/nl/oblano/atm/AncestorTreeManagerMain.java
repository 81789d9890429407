/*
 * Starts the program: it shows a splash screen, initialises from the command line and loads the
 * message and text bundles. It then queues creation of the main window and closing of the splash
 * on the Swing event thread. The queue runs tasks in order, so the splash closes only after
 * ProgramStarter has run.
 */
package nl.oblano.atm;

import java.awt.EventQueue;
import java.io.File;

import nl.oblano.application.ApplicationStarter;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.splash.SplashCloseTask;
import nl.oblano.application.splash.SplashController;
import nl.oblano.atm.text.ResourceTexts;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.Messages;

/**
 * Main class for starting the application.
 */
public final class AncestorTreeManagerMain extends ApplicationStarter {

    private static final String PROGRAM = "AncestorTreeManager";
    private static final String COMMAND_LINE_SYNTAX = PROGRAM + " [-h] [-v] [-Dproperty=value] [data file]";

    public static void main(final String[] args) {

        // initialize splash screen
        final SplashController splashController = new SplashController(MainWindow.createProgramSettings());
        // invokeAndWait shows the splash before initialisation continues. Any failure is
        // swallowed, so startup goes on without a splash.
        try {
            EventQueue.invokeAndWait(splashController);
        } catch ( final Exception e ) {
            // ignore
        }

        // Runs before the bundles are loaded and before the command line arguments are read below.
        initProgram(PROGRAM, COMMAND_LINE_SYNTAX, args);

        // load message bundles

        Messages.loadBundles(
                "AtmText",
                "AtmSharedText",
                "ApplicationText",
                "BaseText",
                "GenericText",
                "LogViewerText"
        );

        // load other text bundles

        Texts.loadBundles(
                "AtmReportText",
                "AtmSharedText"
        );
        ResourceTexts.loadBundles(
                "AtmConventionText"
        );

        // start program

        EventQueue.invokeLater(new ProgramStarter(getCommandLine().getArgs(), getLogBuffer()));

        EventQueue.invokeLater(new SplashCloseTask(splashController));

    }

    /**
     * Carries the remaining arguments and the startup log buffer onto the event thread, where the
     * window is built.
     */
    private static class ProgramStarter implements Runnable {

        private final String[] args;
        private final LogBuffer logBuffer;

        ProgramStarter(final String[] args, final LogBuffer logBuffer) {
            this.args = args;
            this.logBuffer = logBuffer;
        }

        @Override
        public void run() {

            try {

                initializeGuiSettings();

                final MainWindow mainWindow = new MainWindow();
                mainWindow.setLogSink(logBuffer);

                // Only the first remaining argument is used. With none, null lets openFile fall
                // back to the last used file.
                if ( args.length > 0 ) {
                    mainWindow.openFile(new File(args[0]));
                } else {
                    mainWindow.openFile(null);
                }

            } catch ( final Throwable e ) {
                // Any throwable during window creation or the first open, including Errors, is
                // passed to the fatal error handler.
                handleFatalError(PROGRAM, e);
            }
        }

    }

}
