/*
 * Opens a remote connection for a site from the Swing interface, asking for a password when the
 * site has none stored. connect runs a loop: it may prompt for the password, then builds the
 * RemoteConnection on a background SwingWorker while a busy dialog is shown, and reads the outcome
 * from the worker. On failure the cause decides whether it prompts again, retries with the same
 * password, or gives up. The worker's done step hides the busy dialog.
 */
package nl.oblano.fth.remote;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.dialog.PasswordDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.Site;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for a connection to a server.
 */
public final class ConnectionFactory {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionFactory.class);

    private final BusyDialog connectingDialog;
    private final PasswordDialog loginDialog;
    private final MainWindow application;

    /**
     * Constructor.
     */
    public ConnectionFactory(final MainWindow application) {
        this.application = application;
        this.connectingDialog = new BusyDialog(application);
        this.connectingDialog.setMessage(Literals.literal("Progress|ConnectingToServer"));
        this.loginDialog = new PasswordDialog(application);
    }

    /**
     * Constructs a connection to a website.
     */
    public RemoteConnection connect(final Site settings) {

        // The prompt is needed on the first pass only when no password is stored; later passes set
        // this flag from the kind of failure.
        boolean askPassword = settings.getPassword() == null;
        RemoteConnection connection = null;

        while(connection == null) {

            if(askPassword) {
                loginDialog.setVisible(true);
                if(loginDialog.isCancelled()) {
                    break;
                }
                // The entered password is stored into the caller's Site object, so the next
                // attempt uses it and the object keeps it after this method returns.
                settings.setPassword(loginDialog.getEnteredPassword());
            }

            ConnectWorker worker = new ConnectWorker(settings);
            worker.execute();
            // The worker is started before the busy dialog is shown, so the connection attempt
            // runs while the dialog is up; the worker's done() hides the dialog again.
            connectingDialog.setVisible(true);
            try {
                // get() returns the built connection, or rethrows the worker's failure wrapped in
                // an ExecutionException, whose cause is examined below.
                connection = (RemoteConnection) worker.get();
            } catch(ExecutionException e) {

                if(logger.isDebugEnabled()) {
                    logger.debug("Failed to connect to server " + settings.getUser(), e.getCause());
                }

                // RemoteConnection raises ConnectionException for rejected logins, so the user is
                // warned and the next pass asks for a new password.
                if(e.getCause() instanceof ConnectionException) {
                    MessageDialogs.showWarning(application, new MessageKey("Msg|FailedToLogin"));
                    askPassword = true;
                } else if(e.getCause() instanceof UnknownHostException) {
                    MessageDialogs.showWarning(application, new MessageKey("Msg|UnknownHost", settings.getHost()));
                    break;
                } else if(e.getCause() instanceof FileNotFoundException &&
                        (settings.getKeyFile() != null  && !settings.getKeyFile().isFile())) {
                    // Reported as a missing key file only when a key file is configured and is not
                    // a regular file; any other FileNotFoundException goes to the retry branch.
                    MessageDialogs.showWarning(application, new MessageKey("Msg|FileNotFound", settings.getKeyFile()));
                    break;
                } else {
                    // Any other cause offers a retry. Yes repeats with the current password
                    // without prompting; no ends the loop.
                    logger.warn(Messages.getText("Msg|FailedToConnectToServer", settings.getUser()), e.getCause());
                    if(MessageDialogs.confirm(application, new MessageKey("Msg|RetryConnectToServer", settings))) {
                        askPassword = false;
                    } else {
                        break;
                    }
                }
            } catch(InterruptedException e) {
                break;
            }

        }

        // Null when the user cancelled the prompt or declined a retry, the host was unknown, the
        // key file was missing, or the wait was interrupted; callers must check for it.
        return connection;
    }

    private final class ConnectWorker extends SwingWorker {

        private final Site settings;

        ConnectWorker(final Site settings) {
            this.settings = settings;
        }

        protected RemoteConnection createConnection() throws Exception {
            return new RemoteConnection(settings);
        }

        @Override
        protected void done() {
            connectingDialog.setVisible(false);
        }

        /**
         * SwingWorker runs this off the event dispatch thread, so the network connect and login do
         * not freeze the interface; done() runs back on that thread.
         */
        @Override
        protected Object doInBackground() throws Exception {
            return createConnection();
        }

    }

}
