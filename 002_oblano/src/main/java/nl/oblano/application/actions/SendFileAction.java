/*
 * Gathers user details in a modal info dialog, writes them to a temporary text file and uploads
 * that file with the caller's files over SFTP to a new timestamped folder on the server described
 * by ServerConfig. Subclasses call sendFile from their handler; it starts an UploadWorker and then
 * blocks on a modal busy dialog that the worker's done method hides. Afterwards worker.get decides
 * between a success and a warning message, and the temporary file is deleted.
 */
package nl.oblano.application.actions;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.SFTPFileTransfer;
import net.schmizz.sshj.sftp.StatefulSFTPClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.ManualLocator;
import nl.oblano.application.data.ServerConfig;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.dialog.InfoDialog;
import nl.oblano.application.logging.LoggingSetup;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;
import nl.oblano.util.Platform;
import nl.oblano.util.AppRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Action to send files to the developers.
 */
public abstract class SendFileAction extends AppAction {

    private static final Logger log = LoggerFactory.getLogger(SendFileAction.class);

    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");

    /**
     * Created on first use and reused; the manual link is set only at creation, so a document
     * passed on a later call does not reach this dialog.
     */
    private InfoDialog infoDialog;
    private BusyDialog sendingDialog;

    private final MainWindow application;

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public SendFileAction(final MainWindow application) {
        this.application = application;

        // Prevent high volume of logging from SSH client network package
        LoggingSetup.addPrefixFilter("net.schmizz.", Level.WARN);

        // In enhanced level of logging for debugging in development environment
        if (AppRegistry.isDeveloperEnvironment()) {
            LoggingSetup.setClassLogLevel(getClass(), Level.DEBUG);
        }
    }

    /**
     * Blocks the caller while the info dialog and then the busy dialog are shown; returns without
     * uploading when the user cancels or the info file cannot be written.
     */
    protected void sendFile(final List<File> files, final String remoteFolder,
                            final ManualLocator document) {

        if (infoDialog == null) {
            infoDialog = new InfoDialog(application);
            if (document != null) {
                infoDialog.setManualItem(document);
            }
        }

        infoDialog.setVisible(true);
        // Cancelling ends the action before any file is written or sent.
        if (infoDialog.isCancelled()) {
            return;
        }

        // Create file with user information
        String text = Messages.getText("Field|Name") + ": " + infoDialog.getName() + "\n\n";
        text += Messages.getText("Field|Email") + ": " + infoDialog.getEmail() + "\n\n";
        text += Messages.getText("Field|Comment") + ":\n" + infoDialog.getComment();
        // The file name comes from the program name, so a program named Foo writes
        // Foo-UserInfo.txt in the temp directory and each send overwrites the last one.
        final File infoFile = new File(FileUtils.getTempDirectory(), application.getProgramInfo().getName() + "-UserInfo.txt");
        try {
            Files.writeString(infoFile.toPath(), text);
        } catch (final Exception e) {
            log.error(Messages.getText("Msg|FailedToSave", infoFile), e);
            MessageDialogs.showWarning(application, new MessageKey("Msg|FailedToSave", infoFile));
            return;
        }

        // Add user info file to the list of files for uploading.
        final List<File> fileList = new ArrayList<>(files);
        // The caller's list is copied so adding the info file leaves it unchanged.
        fileList.add(infoFile);

        // Upload the files using a SwingWorker-thread and a modal busy dialog.
        final UploadWorker worker = new UploadWorker(fileList, remoteFolder);
        // The worker starts before the modal busy dialog is shown, because setVisible blocks here
        // until done hides the dialog.
        worker.execute();
        if (sendingDialog == null) {
            sendingDialog = new BusyDialog(application);
        }
        sendingDialog.setVisible(true);
        try {
            // Once the dialog closes, get yields the worker's outcome; an exception from
            // doInBackground arrives wrapped in an ExecutionException whose cause is logged.
            worker.get();
            MessageDialogs.showInformation(application, Literals.literal("Msg|FileSent"), document);
        } catch (final ExecutionException e) {
            log.warn(Messages.getText("Msg|FailedToSendFile"), e.getCause());
            MessageDialogs.showWarning(application, Literals.literal("Msg|FailedToSendFile"));
        } catch (final InterruptedException e) {
            // Thread was interrupted.
        }

        // Cleanup
        if (infoFile != null) {
            // Deleted after both success and failure; the cancel and write-failure paths return
            // before this point.
            infoFile.delete();
        }

    }


    // Inner classes

    private final class UploadWorker extends SwingWorker<Object, Object> {

        private final List<File> files;
        private final String remoteFolder;

        UploadWorker(final List<File> files, final String remoteFolder) {
            super();
            this.files = files;
            this.remoteFolder = remoteFolder;
        }

        @Override
        protected Object doInBackground() throws Exception {
            SSHClient sshClient = null;
            StatefulSFTPClient sftpClient = null;
            try {
                ServerConfig serverConfig = new ServerConfig();
                // The target folder sits under the configured log directory and is named
                // prefix-user-dateTtime from createRemoteFolderName.
                String remoteFolderPath = serverConfig.getLogDirectory() + "/" + createRemoteFolderName(remoteFolder);
                sshClient = connect(serverConfig);
                sftpClient = new StatefulSFTPClient(sshClient.newSFTPClient().getSFTPEngine());
                SFTPFileTransfer fileTransfer = sftpClient.getFileTransfer();
                sftpClient.mkdirs(remoteFolderPath);
                for (File file : files) {
                    // Each file keeps its local name inside the remote folder, so two files with
                    // the same name would land on one remote path.
                    fileTransfer.upload(file.getPath(), remoteFolderPath + "/" + file.getName());
                }
            } finally {
                // Close and disconnect errors are swallowed so they cannot replace an exception
                // thrown by the upload itself.
                try {
                    if (sftpClient != null) {
                        sftpClient.close();
                    }
                } catch (Exception e) {
                    // Ignore
                }
                try {
                    if (sshClient != null && sshClient.isConnected()) {
                        sshClient.disconnect();
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
            return null;
        }

        @Override
        protected void done() {
            // done runs on the event dispatch thread after doInBackground ends, with or without an
            // exception, and hiding the modal dialog lets sendFile continue.
            sendingDialog.setVisible(false);
        }

        /**
         * Loads known hosts and a key built from the config's token, passphrase and password,
         * connects and authenticates with that key; on any failure a connected client is
         * disconnected before the exception is rethrown.
         */
        private SSHClient connect(final ServerConfig config) throws Exception {
            SSHClient sshClient = new SSHClient(new DefaultConfig());
            sshClient.useCompression();
            try {
                sshClient.loadKnownHosts();
                final KeyProvider kp = sshClient.loadKeys(config.getToken(), config.getPassphrase(),
                                                          PasswordUtils.createOneOff(config.getPassword()));
                log.debug("After loading keys");
                sshClient.connect(config.getHost(), config.getPort());
                log.debug("SSH client connected to server");
                sshClient.authPublickey(config.getUser(), kp);
                log.debug("After authentication");
                return sshClient;
            } catch (Exception e) {
                if (sshClient.isConnected()) {
                    sshClient.disconnect();
                }
                throw e;
            }
        }

        private String createRemoteFolderName(final String prefix) {
            final long timestamp = System.currentTimeMillis();
            return prefix + "-" + Platform.getUserName() +
                    "-" + dateFormat.format(timestamp) + "T" + timeFormat.format(timestamp);
        }

    }

}
