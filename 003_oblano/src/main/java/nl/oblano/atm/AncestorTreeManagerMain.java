/*
 * Starts the program in a fixed order. It first shows a startup window on the event dispatch
 * thread and waits for it. Program state is then set up from the command line and the text and
 * resource bundles are loaded on the main thread. Last, two tasks are queued on the event queue:
 * one builds the main window and loads a file, the other closes the startup window.
 */
package nl.oblano.atm;

import java.awt.EventQueue;
import java.io.File;

import nl.oblano.application.ApplicationMain;
import nl.oblano.application.component.startup.StartupWindow;
import nl.oblano.application.component.startup.StartupWindowCloser;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.atm.text.ResourceManager;
import nl.oblano.atm.text.TextManager;
import nl.oblano.text.Messages;

/**
 * This class runs the Ancestor Tree Manager program.
 *
 */
public final class AncestorTreeManagerMain extends ApplicationMain {

    private static final String PROGRAM = "AncestorTreeManager";

    private static final String COMMAND_LINE_SYNTAX = "AncestorTreeManager [-h] [-v] [-Dproperty=value] [data file]";

    /**
     * Main method.
     *
     * @param args application arguments
     */
    public static void main(final String[] args) {
        final StartupWindow window = new StartupWindow(MainWindow.createDefaultSettings());
        try {
            // invokeAndWait blocks until the startup window's run method has finished. Any failure
            // or interruption here is ignored so that startup goes on without the splash screen.
            EventQueue.invokeAndWait(window);
        } catch (Exception e) {
            // continue
        }
        initProgram(PROGRAM, COMMAND_LINE_SYNTAX, args);
        Messages.loadBundles("AtmText", "AtmSharedText", "ApplicationText", "BaseText", "GenericText", "LogViewerText");
        TextManager.addBundles("AtmReportText", "AtmSharedText");
        ResourceManager.addBundles("AtmConventionText");
        // invokeLater tasks run on the event dispatch thread in the order they were queued. So the
        // startup window is closed only after StartupTask returns, whether the main window opened
        // or a fatal error was handled.
        EventQueue.invokeLater(new StartupTask(getCommandLine().getArgs(), getLogBuffer()));
        EventQueue.invokeLater(new StartupWindowCloser(window));
    }

    /**
     * A class which starts the application.
     */
    private static class StartupTask implements Runnable {

        private final String[] args;
        private final LogBuffer logBuffer;

        StartupTask(final String[] args, final LogBuffer logBuffer) {
            this.args = args;
            this.logBuffer = logBuffer;
        }

        @Override
        public void run() {
            try {
                initializeGuiSettings();
                final MainWindow mainWindow = new MainWindow();
                mainWindow.setLogBuffer(logBuffer);

                // Only the first argument is used as the file to open. With no arguments, loadFile
                // gets null and falls back to its own rules for reopening the last file.
                if(args.length > 0) {
                    mainWindow.loadFile(new File(args[0]));
                } else {
                    mainWindow.loadFile(null);
                }
            } catch (Throwable ex) {
                // Throwable is caught so that any failure while building the window reaches
                // handleFatalError instead of being lost on the event dispatch thread.
                handleFatalError(PROGRAM, ex);
            }
        }

    }

}
