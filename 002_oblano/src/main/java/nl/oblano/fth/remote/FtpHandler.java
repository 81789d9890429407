/*
 * Performs remote file operations over FTP through an edtFTPj FileTransferClient, which is
 * connected and probed for server features once, in the constructor. The probe sets three flags
 * that later calls read and may clear: listFiles asks for per-entry details only while its flags
 * allow, and upload sets modification times only while MFMT is usable. A reply code starting with
 * 5 in either step turns the matching flag off for the rest of the handler's life. Listing and
 * directory creation change the server's working directory before they act, so that directory is
 * shared state between calls. Upload and download report progress through ProgressNotifier and
 * stop between items once onCancel has set the aborted flag.
 */
package nl.oblano.fth.remote;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPReply;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.oblano.messages.Messages;
import nl.oblano.util.CancelListener;
import nl.oblano.util.Locales;
import nl.oblano.util.ProgressNotifier;
import nl.oblano.fth.data.FtpRemoteFile;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.Site;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote handler for FTP.
 */
public final class FtpHandler extends ProgressNotifier implements CancelListener, RemoteFileOperations {

    private static final Logger LOG = LoggerFactory.getLogger(FtpHandler.class);

    /**
     * Passed to the listing parser as the locales it may use when reading dates in directory
     * listings.
     */
    private static final Locale[] LOCALES = {
            Locales.US, Locales.DUTCH, Locales.GERMAN, Locales.FRENCH,
            Locales.ITALIAN, Locales.SPANISH, Locales.PORTUGUESE, Locales.parse("sv")
    };

    private final FtpClient client;

    private boolean aborted;
    /**
     * These three flags start true and are only ever cleared, by the feature probe or by a
     * permanent 5xx reply; nothing sets them back.
     */
    private boolean fileDetailsEnabled;
    private boolean dirDetailsEnabled;
    private boolean modifiedTimesEnabled;
    /**
     * Time of the last connection check, in epoch milliseconds; isConnected uses it to throttle
     * keep-alives and to decide whether a reconnect is still worth trying.
     */
    private long lastCheck;

    public FtpHandler(final Site settings) throws IOException, FTPException {
        super();
        this.fileDetailsEnabled = true;
        this.dirDetailsEnabled = true;
        this.modifiedTimesEnabled = true;
        this.client = connect(settings);
        this.lastCheck = System.currentTimeMillis();
        try {
            boolean mlstFound = false;
            boolean mdtmFound = false;
            boolean mfmtFound = false;
            // An FTPException here means FEAT itself is unsupported; it is caught below and leaves
            // all three flags enabled.
            final List<String> features = Arrays.asList(client.getFeatures());
            LOG.info(Messages.getText("Info|Features", features));
            for (final String featureName: features) {
                // MLST is matched by prefix because a FEAT line may list facts after the command
                // name; MDTM and MFMT must match exactly, ignoring case.
                if (featureName.toUpperCase().startsWith("MLST")) {
                    mlstFound = true;
                } else if (featureName.equalsIgnoreCase("MDTM")) {
                    mdtmFound = true;
                } else if (featureName.equalsIgnoreCase("MFMT")) {
                    mfmtFound = true;
                }
            }
            if (!mlstFound) {
                LOG.info(Messages.getText("Info|NotSupported|MLST", settings.getHost()));
            }
            if (!mdtmFound) {
                LOG.info(Messages.getText("Info|NotSupported|MDTM", settings.getHost()));
            }
            // Without MLST and without MDTM no detail request can succeed, so listFiles skips the
            // detail step entirely.
            if (!mlstFound && !mdtmFound) {
                this.fileDetailsEnabled = false;
                this.dirDetailsEnabled = false;
            }
            if (!mfmtFound) {
                LOG.info(Messages.getText("Info|NotSupported|MFMT",  settings.getHost()));
                this.modifiedTimesEnabled = false;
            }
        } catch(FTPException e) {
            LOG.info(Messages.getText("Info|NotSupported|FEAT", settings.getHost()));
        } catch(IOException e) {
            disconnect();
            throw e;
        }
    }

    @Override
    public void onCancel() {
        this.aborted = true;
    }

    @Override
    public boolean isConnected() {
        if (!this.client.isConnected()) {
            return false;
        }
        // Within five minutes of the last check the connection is assumed alive and no traffic is
        // sent.
        if ((System.currentTimeMillis() - this.lastCheck) < 5 * 60 * 1000) {
            return true;
        }
        // Reconnecting is only tried when the last check was under 30 minutes ago. For example, 12
        // minutes ago: a keep-alive is sent and, if it fails, one reconnect is tried. 40 minutes
        // ago: a failed keep-alive simply returns false.
        final boolean tryReconnect = (System.currentTimeMillis() - this.lastCheck) < 30 * 60 * 1000;
        // The timestamp is moved before the keep-alive, so the next five minutes skip checks
        // whether or not this one succeeds.
        this.lastCheck = System.currentTimeMillis();
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Checking connection");
            }
            this.client.sendKeepAlive();
            return true;
        } catch(Exception e) {
            // The old connection is closed first and any error from that is ignored, so the
            // reconnect below starts from a closed client.
            try {
                this.client.disconnect();
            } catch(Exception f) {
                // do nothing
            }
            if (tryReconnect) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Reconnecting...");
                }
                try {
                    this.client.connect();
                    return true;
                } catch(Exception g) {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public void disconnect() {
        try {
            this.client.disconnect();
        } catch(Exception e) {
            // do nothing
        }
    }

    @Override
    public boolean exists(final String path) throws IOException, FTPException {
        // The directory test runs first; the file test is only sent when the path is not a
        // directory.
        return this.client.existsDirectory(path) || this.client.existsFile(path);
    }

    @Override
    public boolean isDirectory(final String path) throws IOException, FTPException {
        return this.client.existsDirectory(path);
    }

    @Override
    public String getWorkingDirectory() throws IOException, FTPException {
        return this.client.getRemoteDirectory();
    }

    @Override
    public boolean createDirectory(final String path) throws IOException {
        // Only FTPException becomes false; an IOException from the connection still propagates to
        // the caller.
        try {
            this.client.createDirectory(path);
            return true;
        } catch(FTPException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Create directory failed " + e);
            }
            return false;
        }
    }

    @Override
    public List<RemoteFile> listFiles(final String path) throws IOException, FTPException, ParseException {
        // listDirectory has already changed the working directory to path, and every entry it
        // returns is an FtpRemoteFile, which the cast below relies on.
        final List<RemoteFile> remoteFiles = listDirectory(path);
        if (!this.fileDetailsEnabled && !this.dirDetailsEnabled) {
            return remoteFiles;
        }
        for (final RemoteFile remoteFile: remoteFiles) {
            try {
                // Details are fetched with one extra server round trip per entry, and only for the
                // kinds of entry whose flag is still set.
                if ((this.fileDetailsEnabled && remoteFile.isFile()) ||
                        (this.dirDetailsEnabled && remoteFile.isDirectory())) {
                    final FTPFile details = this.client.getFileDetails(remoteFile.getPath());
                    copyAttributes((FtpRemoteFile)remoteFile, details);
                }
            } catch(Exception e) {
                LOG.warn(Messages.getText("Msg|FailedToRetrieveDetailsOf", remoteFile), e);
                // A 5xx reply is taken as permanent, so details for that kind of entry stop for
                // this and all later listings; any other failure only skips the current entry.
                if (this.client.getLastReply().getReplyCode().startsWith("5")) {
                    if (remoteFile.isFile()) {
                        this.fileDetailsEnabled = false;
                    } else {
                        this.dirDetailsEnabled = false;
                    }
                }
            }
            // Once both kinds are disabled the remaining entries would all be skipped, so the loop
            // ends early.
            if (!this.fileDetailsEnabled && !this.dirDetailsEnabled) {
                break;
            }
        }
        return remoteFiles;
    }

    @Override
    public boolean rename(final RemoteFile remoteFile, final String newPath) throws IOException, FTPException {
        try {
            this.client.rename(remoteFile.getPath(), newPath);
            return true;
        } catch(FTPException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Rename failed " + e);
            }
            return false;
        }
    }

    @Override
    public void deleteAll(final List<RemoteFile> remoteFiles) throws IOException, FTPException, ParseException {
        // Removal is depth-first: a directory's contents are listed and removed before the
        // directory itself, and any failure aborts the whole call with an exception.
        for (final RemoteFile remoteFile: remoteFiles) {
            if (remoteFile.isDirectory()) {
                deleteAll(listDirectory(remoteFile.getPath()));
                this.client.deleteDirectory(remoteFile.getPath());
            } else {
                this.client.deleteFile(remoteFile.getPath());
            }
        }
    }

    @Override
    public boolean deleteFile(final String filePath) throws IOException {
        try {
            this.client.deleteFile(filePath);
            return true;
        } catch(FTPException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Delete file failed " + e);
            }
            return false;
        }
    }

    @Override
    public boolean deleteDirectory(final RemoteFile remoteFile) throws IOException {
        try {
            this.client.deleteDirectory(remoteFile.getPath());
            return true;
        } catch(FTPException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Delete directory failed " + e);
            }
            return false;
        }
    }

    @Override
    public void upload(final List<FileOperation> actions, final String rootPath)
            throws IOException, FTPException {
        // Cleared on entry so that a cancel from an earlier transfer does not stop this one;
        // onCancel may set it again during the loop.
        this.aborted = false;
        if (!isDirectory(rootPath)) {
            throw new IOException(Messages.getText("Msg|RemoteDirectoryNotFound", rootPath));
        }
        // Each status event gets the action's index before the increment and each detail event
        // gets the count after it, so the first action reports 0 and then 1.
        fireProgress(0, actions.size());
        int counter = 0;
        for (final FileOperation action: actions) {
            if (this.aborted) {
                break;
            }
            fireStatus(counter++, action);
            if (action.getType() == FileOperation.OperationType.COPY) {
                this.client.uploadFile(action.getFile().getPath(), action.getTargetName());
                try {
                    if (this.modifiedTimesEnabled) {
                        // After each copy the remote file is given the local file's modification
                        // time, when the server supports MFMT.
                        this.client.setModifiedTime(action.getTargetName(), new Date(action.getFile().lastModified()));
                    }
                } catch(final Exception e) {
                    // Failures here never stop the upload; only a 5xx reply turns the step off for
                    // the remaining files.
                    if (this.client.getLastReply().getReplyCode().startsWith("5")) {
                        this.modifiedTimesEnabled = false;
                    }
                }
            } else {
                LOG.debug("makeDirectories " + action.getDirectoryPath() + "   ->   " + rootPath);
                // Non-copy actions are directory actions; their path must lie under rootPath.
                makeDirectories(action.getDirectoryPath(), rootPath);
            }
            fireDetail(counter, action);
        }
    }

    @Override
    public void download(final List<DownloadItem> actions) throws IOException, FTPException {
        this.aborted = false;
        fireProgress(0, actions.size());
        int counter = 0;
        for (final DownloadItem action: actions) {
            if (this.aborted) {
                break;
            }
            fireStatus(counter++, action);
            if (action.getType() == DownloadItem.DownloadAction.COPY) {
                // downloadFile takes the local file name first and the remote one second, hence
                // target before source.
                this.client.downloadFile(action.getTargetFile().getPath(), action.getSourceFile().getPath());
            } else {
                Files.createDirectories(action.getDirectory().toPath());
            }
            fireDetail(counter, action);
        }
    }

    @Override
    public String toString() {
        return "FtpHandler";
    }

    private void makeDirectories(final String path, final String rootPath) throws IOException, FTPException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(this + " make directories " + path + " for target base " + rootPath);
        }
        // Requires path to start with rootPath plus one separator. For "/data/site/a/b" under
        // "/data/site" this leaves "a/b", processed one name at a time.
        final Path relativeDirectory = Paths.get(path.substring(rootPath.length() + 1));
        String currentPath = rootPath;
        for (int i = 0; i < relativeDirectory.getNameCount(); i++) {
            final String directoryName = relativeDirectory.getName(i).toString();
            // The change of directory is needed because the missing level is created by its bare
            // name, relative to the current working directory. In the example above, "a" is
            // created in "/data/site", then "b" in "/data/site/a".
            this.client.changeDirectory(currentPath);
            currentPath = currentPath + "/" + directoryName;
            if (!isDirectory(currentPath)) {
                this.client.createDirectory(directoryName);
            }
        }
    }

    private List<RemoteFile> listDirectory(final String path) throws IOException, FTPException, ParseException {
        // The listing is taken from the working directory, so the directory change must come first
        // and stays in effect after return.
        this.client.changeDirectory(path);
        final List<RemoteFile> remoteFiles = new ArrayList<>();
        final FTPFile[] files = this.client.directoryList();
        for (final FTPFile file: files) {
            // The self and parent entries are dropped so that callers such as deleteAll never
            // recurse into them.
            if (!file.getName().equals(".") && !file.getName().equals("..")) {
                remoteFiles.add(new FtpRemoteFile(file));
            }
        }
        return remoteFiles;
    }

    private static FtpClient connect(final Site settings) throws IOException, FTPException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Creating FTP client");
        }
        final FtpClient client = new FtpClient();
        client.setRemoteHost(settings.getHost());
        client.setRemotePort(settings.getPort());
        client.setUserName(settings.getUser());
        // The password is held as characters in Site and becomes a String only for the client.
        client.setPassword(String.valueOf(settings.getPassword()));
        client.setContentType(FTPTransferType.BINARY);
        client.getAdvancedSettings().setControlEncoding(settings.getCharset().name());
        // Passive mode and binary transfers are fixed for every site; only host, port, user,
        // password and control encoding come from the settings.
        client.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);
        client.getAdvancedFTPSettings().setParserLocales(LOCALES);
        try {
            client.connect();
        } catch(final FTPException e) {
            // The last reply carries the server's code and text for the log; the original
            // exception is then rethrown unchanged.
            final FTPReply reply = client.getLastReply();
            LOG.error(Messages.getText(
                    "Msg|FailedToLogInToServer",
                    settings.getHost(), reply.getReplyCode(), reply.getReplyText()));
            throw e;
        }
        LOG.info(Messages.getText(
                "Info|LoggedInToServer",
                settings.getHost(), settings.getName(), settings.getPort(), settings.getCharset()));
        return client;
    }

    private static void copyAttributes(final FtpRemoteFile remoteFile, final FTPFile details) {
        String properties = details.getPermissions();
        if (properties != null && !properties.isEmpty()) {
            final String linuxProperties = remoteFile.getFile().getPermissions();
            // When the listing and the detail reply give different permissions, both are kept:
            // details "X" with listing "Y" become "X (Y)".
            if (linuxProperties != null && !linuxProperties.equals(properties)) {
                properties = properties + " (" + linuxProperties + ")";
            }
            remoteFile.getFile().setPermissions(properties);
        }
        if (details.lastModified() != null) {
            final long lastModified = details.lastModified().getTime();
            // The modification time only ever moves forward: it is replaced only when the detail
            // time is later than the one already held.
            if (remoteFile.getLastModifiedTime() < lastModified) {
                remoteFile.getFile().setLastModified(details.lastModified());
            }
        }
    }

    /**
     * Exposes edtFTPj calls that FileTransferClient does not publish, by reaching through to its
     * underlying client; each is synchronized on this client object.
     */
    private static class FtpClient extends FileTransferClient {

        public synchronized FTPFile getFileDetails(final String path)
                throws IOException, FTPException, ParseException {
            return getClient().fileDetails(path);
        }

        public synchronized String[] getFeatures() throws IOException, FTPException {
            return getClient().features();
        }

        public synchronized void sendKeepAlive() throws IOException, FTPException {
            getClient().keepAlive();
        }

    }

}
