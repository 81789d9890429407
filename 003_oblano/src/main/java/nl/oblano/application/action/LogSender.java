/*
 * Uploads files to a server over SFTP after asking the user for a name, email and comment. sendLog
 * shows the user info dialog and writes the answers to a temporary text file added to the list. It
 * then starts a SwingWorker for the upload, shows a progress dialog, waits for the worker's
 * result, reports success or failure and deletes the temporary file. The worker connects with SSH
 * public key authentication from ServerSettings, creates a timestamped remote folder and uploads
 * each file into it. Its done method hides the progress dialog.
 */
package nl.oblano.application.action;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.sftp.SFTPFileTransfer;
import net.schmizz.sshj.sftp.StatefulSFTPClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.DataObject;
import nl.oblano.application.data.ServerSettings;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.logging.LogConfig;
import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.dialog.SendLogFileDialog;
import nl.oblano.system.DeveloperCheck;
import nl.oblano.system.Environment;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Base class for actions that upload log files to a server.
 */
public abstract class LogSender extends BaseAction {

    private static final Logger LOG = LoggerFactory.getLogger(LogSender.class);
    /**
     * Shared patterns for the remote folder name; the time part uses dashes rather than colons.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH-mm-ss");

    /**
     * Both dialogs are created on first use and kept for later sends; data is applied to the user
     * info dialog only when it is first created.
     */
    private SendLogFileDialog userInfoDialog;
    private ProgressDialog sendingDialog;

    private final ApplicationWindow owner;


    public LogSender(final ApplicationWindow owner) {
        this.owner = owner;
        // Limits the SSH library's loggers under the net.schmizz. prefix to warnings. In
        // development mode the concrete subclass logs at debug level, which shows the connect
        // steps.
        LogConfig.setLoggerLevel("net.schmizz.", Level.WARN);
        if(DeveloperCheck.isDevelopmentMode()) {
            LogConfig.setClassLevel(getClass(), Level.DEBUG);
        }
    }

    protected void sendLog(final List<File> files, final String logType, final DataObject data) {

        if(userInfoDialog == null) {
            userInfoDialog = new SendLogFileDialog(owner);
            if(data != null) {
                userInfoDialog.setData(data);
            }
        }
        userInfoDialog.setVisible(true);
        // Cancelling stops here, before any file is written or any upload starts.
        if(userInfoDialog.isCancelled()) {
            return;
        }

        final StringBuilder b = new StringBuilder();
        // Each answer gets a translated label and is followed by a blank line; the comment starts
        // on the line after its label.
        b.append(Messages.translate("Field|Name")).append(": ").append(userInfoDialog.getName()).append("\n\n");
        b.append(Messages.translate("Field|Email")).append(": ").append(userInfoDialog.getEmail()).append("\n\n");
        b.append(Messages.translate("Field|Comment")).append(":\n").append(userInfoDialog.getComment());

        File userInfoFile = null;
        if(b.length() > 0) {
            // The temporary file lives in the temp folder and is named after the application id.
            // If writing fails, the error is logged and the upload proceeds without it.
            userInfoFile = new File(FileNames.getTempFolder(), owner.getApplicationId() + "-UserInfo.txt");
            try {
                FileNames.writeText(userInfoFile, b.toString(), StandardCharsets.UTF_8);
                // This appends to the caller's list, so callers must pass a mutable list.
                files.add(userInfoFile);
            } catch(IOException e) {
                LOG.error(Messages.translate("Msg|FailedToSave", userInfoFile), e);
            }
        }

        final SftpUploadTask task = new SftpUploadTask(files, logType);
        // execute runs doInBackground on a worker thread, so the upload does not occupy the event
        // thread while the progress dialog is shown.
        task.execute();

        if(sendingDialog == null) {
            sendingDialog = new ProgressDialog(owner);
        }
        sendingDialog.setVisible(true);

        try {
            // get blocks until the upload ends. An exception thrown in doInBackground arrives
            // wrapped in ExecutionException, and its cause is logged before a warning is shown.
            task.get();
            Dialogs.showMessage(owner, TextKeys.keyOf("Msg|LogFileSent"), data);
        } catch(ExecutionException e) {
            LOG.warn(Messages.translate("Msg|FailedToSendLogFile"), e.getCause());
            Dialogs.showWarning(owner, TextKeys.keyOf("Msg|FailedToSendLogFile"));
        } catch(InterruptedException ignore) {
            // No action
        }

        if(userInfoFile != null) {
            // The temporary file is deleted whatever the outcome; the log files themselves stay in
            // place.
            userInfoFile.delete();
        }
    }


    private final class SftpUploadTask extends SwingWorker<Object, Object> {

        private final List<File> files;
        private final String logType;


        SftpUploadTask(final List<File> files, final String logType) {
            this.files = files;
            this.logType = logType;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // Declared outside the try so the finally block can disconnect after a failure in any
            // step that follows connect.
            SSHClient client = null;
            try {
                final ServerSettings serverSettings = new ServerSettings();
                client = connect(serverSettings);

                final SFTPClient sftpClient = client.newSFTPClient();
                final StatefulSFTPClient statefulClient = new StatefulSFTPClient(sftpClient.getSFTPEngine());
                final SFTPFileTransfer sftpFileTransfer = statefulClient.getFileTransfer();
                // A remote folder setting "logs" and type LOGGING give "logs/LOGGING-<system
                // id>-<date>T<time>"; each file keeps its own name inside that folder.
                final String remoteFolder = serverSettings.getRemoteFolder() + "/" + createRemoteFolderName(logType);
                // Creates the remote folder path before any upload, since the files are written
                // into it.
                statefulClient.mkdirs(remoteFolder);
                for(final File file : files) {
                    sftpFileTransfer.upload(file.getPath(), remoteFolder + "/" + file.getName());
                }
            } finally {
                try {
                    // Errors while disconnecting are ignored so they do not replace the upload's
                    // own result or exception.
                    if(client != null && client.isConnected()) {
                        client.disconnect();
                    }
                } catch(final Exception ignore) {
                    // No action
                }
            }
            return null;
        }

        @Override
        protected void done() {
            // Runs on the event thread once doInBackground has returned or thrown, so the progress
            // dialog closes in both cases.
            sendingDialog.setVisible(false);
        }

        private SSHClient connect(final ServerSettings serverSettings) throws Exception {
            final SSHClient client = new SSHClient(new DefaultConfig());
            client.useCompression();
            try {
                // Loads the user's known hosts so the server's host key is checked against them
                // during connect.
                client.loadKnownHosts();
                final KeyProvider keyProvider =
                        client.loadKeys(
                                serverSettings.getPrivateKey(),
                                serverSettings.getPublicKey(),
                                PasswordUtils.createOneOff(serverSettings.getPassphrase()));
                LOG.debug("After loading keys");
                client.connect(serverSettings.getHost(), serverSettings.getPort());
                LOG.debug("SSH client connected to server");
                client.authPublickey(serverSettings.getUserName(), keyProvider);
                LOG.debug("After authentication");
                return client;
            } catch(Exception e) {
                // On any failure a connected client is closed before rethrowing, because the
                // caller never receives it and could not close it.
                if(client.isConnected()) {
                    client.disconnect();
                }
                throw e;
            }
        }

        private String createRemoteFolderName(final String logType) {
            // One timestamp feeds both formats, so date and time come from the same instant.
            final long currentTime = System.currentTimeMillis();
            final StringBuilder builder = new StringBuilder();
            builder.append(logType).append("-");
            builder.append(Environment.getSystemId()).append("-");
            builder.append(DATE_FORMAT.format(currentTime)).append("T");
            builder.append(TIME_FORMAT.format(currentTime));
            return builder.toString();
        }

    }

}
