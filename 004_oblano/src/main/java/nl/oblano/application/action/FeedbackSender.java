/*
 * Gathers a name, e-mail address and comment from the user, writes them to a temporary text file,
 * and uploads that file together with the given files over SFTP. sendFeedback shows the feedback
 * dialog, writes the file, and starts an UploadTask. It then shows a progress dialog that done()
 * hides, waits for the task's result to report success or failure, and finally deletes the
 * temporary file. The upload authenticates with a key pair from UploadSettings and writes into a
 * new remote folder named after the target project, the computer and the current date and time.
 */
package nl.oblano.application.action;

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

import nl.oblano.application.BaseFrame;
import nl.oblano.application.data.UploadSettings;
import nl.oblano.application.data.UserInfo;
import nl.oblano.application.gui.dialog.FeedbackDialog;
import nl.oblano.application.gui.dialog.ProgressDialog;
import nl.oblano.application.logging.LogLevels;
import nl.oblano.application.util.Dialogs;
import nl.oblano.file.FileUtils;
import nl.oblano.system.RuntimeOptions;
import nl.oblano.system.SystemInfo;
import nl.oblano.text.Message;
import nl.oblano.text.MessageFormatter;
import nl.oblano.text.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public abstract class FeedbackSender extends BaseAction {

    private static final Logger logger = LoggerFactory.getLogger(FeedbackSender.class);

    /**
     * The date and time formats are combined in buildRemoteFolder into yyyy-MM-ddTHH-mm-ss, a
     * stamp with no colons.
     */
    private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final static DateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");

    private final BaseFrame owner;
    private FeedbackDialog feedbackDialog;
    private ProgressDialog progressDialog;

    public FeedbackSender(final BaseFrame owner) {
        this.owner = owner;
        // Reduce logging of the SSH library
        LogLevels.setLevel("net.schmizz.", Level.WARN);
        if(RuntimeOptions.isDebug()) {
            LogLevels.setLevel(this.getClass(), Level.DEBUG);
        }
    }

    protected void sendFeedback(final List<File> files, final String targetProject,
                                final UserInfo sender) {
        // Show the feedback dialog
        if(feedbackDialog == null) {
            feedbackDialog = new FeedbackDialog(owner);
            if(sender != null) {
                feedbackDialog.setUserInfo(sender);
            }
        }
        feedbackDialog.setVisible(true);

        // A cancelled dialog returns before any file is written or any upload is started.
        if(feedbackDialog.isCancelled()) {
            return;
        }

        // Create user info file
        String content = "";
        // The file holds a "Name: …" line, an "Email: …" line and then the comment, with blank
        // lines between the fields and labels taken from MessageFormatter.
        content += MessageFormatter.format("Field|Name") + ": " + feedbackDialog.getName() + "\n\n";
        content += MessageFormatter.format("Field|Email") + ": " + feedbackDialog.getEmail() + "\n\n";
        content += MessageFormatter.format("Field|Comment") + ":\n" + feedbackDialog.getComment();
        // The file name depends only on the frame class, so each send overwrites the previous user
        // info file in the temp directory.
        File userInfoFile = new File(FileUtils.getTempDirectory(), owner.getClassName() + "-UserInfo.txt");
        try {
            Files.writeString(userInfoFile.toPath(), content);
        } catch(Exception e) {
            logger.error(MessageFormatter.format("Msg|FailedToSave", userInfoFile), e);
            Dialogs.showError(owner, new Message("Msg|FailedToSave", userInfoFile));
            // A write failure is reported and nothing is uploaded.
            return;
        }

        // Add user info file to list of files to be sent
        List<File> filesToSend = new ArrayList<>(files);
        filesToSend.add(userInfoFile);

        // Upload files.
        UploadTask task = new UploadTask(filesToSend, targetProject);
        // The upload runs on a SwingWorker thread; done() hides the progress dialog once
        // doInBackground returns or throws.
        task.execute();

        // Show progress
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(owner);
        }
        progressDialog.setVisible(true);

        // Show result
        try {
            // get() rethrows any failure from doInBackground wrapped in an ExecutionException, and
            // its cause is logged.
            task.get();
            Dialogs.showInfo(owner, Translator.translate("Msg|FileSent"), sender);
        } catch(ExecutionException e) {
            logger.warn(MessageFormatter.format("Msg|FailedToSendFile"), e.getCause());
            Dialogs.showError(owner, Translator.translate("Msg|FailedToSendFile"));
        } catch(InterruptedException e) {
            // Ignore
        }

        // Delete the user info file
        if(userInfoFile != null) {
            // The temporary file is deleted after both success and failure, but not after an
            // interrupt.
            userInfoFile.delete();
        }
    }


    private final class UploadTask extends SwingWorker<Object, Object> {

        private final List<File> files;
        private final String remoteName;

        UploadTask(final List<File> files, final String remoteName) {
            this.files = files;
            this.remoteName = remoteName;
        }

        @Override
        protected Object doInBackground() throws Exception {
            SSHClient sshClient = null;
            StatefulSFTPClient stp = null;
            try {
                UploadSettings settings = new UploadSettings();
                // The upload folder sits under the configured remote directory, and mkdirs also
                // creates any missing parent folders.
                String remoteFolder = settings.getRemoteDirectory() + "/" + buildRemoteFolder(remoteName);
                sshClient = connect(settings);
                stp = new StatefulSFTPClient(sshClient.newSFTPClient().getSFTPEngine());
                SFTPFileTransfer fileTransfer = stp.getFileTransfer();
                stp.mkdirs(remoteFolder);
                for(File file: files) {
                    // Each file keeps its local name inside the remote folder.
                    fileTransfer.upload(file.getPath(), remoteFolder + "/" + file.getName());
                }
            } finally {
                // SFTP and SSH are closed in separate try blocks and their errors are ignored, so
                // a cleanup failure neither skips the disconnect nor hides the upload's own
                // exception.
                try {
                    if(stp != null) {
                        stp.close();
                    }
                } catch(Exception e) {
                    // Ignore
                }
                try {
                    if(sshClient != null && sshClient.isConnected()) {
                        sshClient.disconnect();
                    }
                } catch(Exception e) {
                    // Ignore
                }
            }
            // The result is unused; get() only signals completion or failure.
            return  null;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        private SSHClient connect(final UploadSettings settings) throws Exception {
            SSHClient sshClient = new SSHClient(new DefaultConfig());
            sshClient.useCompression();
            KeyProvider keys;
            try {
                // verify fingerprints against the known hosts
                sshClient.loadKnownHosts();
                keys = sshClient.loadKeys(settings.getPrivateKey(), settings.getPublicKey(), PasswordUtils.createOneOff(settings.getPassphrase()));
                logger.debug("After loading keys");
                sshClient.connect(settings.getHost(), settings.getPort());
                logger.debug("SSH client connected to server");
                sshClient.authPublickey(settings.getUserName(), keys);
                logger.debug("After authentication");
            } catch(Exception e) {
                // Disconnect, if not already disconnected
                if(sshClient.isConnected()) {
                    sshClient.disconnect();
                }
                throw e;
            }
            return sshClient;
        }

        private String buildRemoteFolder(final String targetProject) {
            // One timestamp feeds both formats, so the date and time parts always come from the
            // same moment.
            long now = System.currentTimeMillis();
            return targetProject + "-" + SystemInfo.getComputerName() + "-" +
                    dateFormat.format(now) + "T" + timeFormat.format(now);
        }

    }

}
