/*
 * Wraps one connection profile and a protocol handler chosen when the client is built: SCP, SFTP,
 * or FTP for any other protocol. Most public methods log at debug level and then forward to that
 * handler, and listeners and abort are forwarded too, so process events come from the handler.
 * Move, upload and download are built from the handler's simpler operations. moveFiles recurses
 * through folders using exists, isDirectory, rename and delete. Uploads and downloads are first
 * expanded into flat instruction lists, with each folder ahead of its contents, and then handed to
 * the handler in a single call. The scp methods work only when the handler is an ScpHandler and
 * throw UnsupportedOperationException otherwise.
 */
package nl.oblano.fth.client;

import com.enterprisedt.net.ftp.FTPException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.schmizz.sshj.userauth.UserAuthException;

import nl.oblano.fth.data.ConnectionProfile;
import nl.oblano.fth.data.FileType;
import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.SimpleRemoteFile;
import nl.oblano.fth.util.PathUtil;
import nl.oblano.i18n.Messages;
import nl.oblano.io.FileUtil;
import nl.oblano.process.AbstractProcess;
import nl.oblano.process.ProcessListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileTransferClient extends AbstractProcess implements nl.oblano.process.ListenableProcess {

    private static final Logger LOG = LoggerFactory.getLogger(FileTransferClient.class);

    private final ConnectionProfile profile;
    /**
     * Fixed for the life of the client, so switching protocol needs a new FileTransferClient.
     */
    private final ProtocolHandler handler;


    /**
     * The handler constructors may throw, so construction itself can fail. An FTPException counts
     * as a login failure only when its message is exactly "Login incorrect."; any other FTP error
     * is rethrown unchanged.
     */
    public FileTransferClient(final ConnectionProfile profile) throws AuthenticationException, Exception {
        super();
        this.profile = profile;
        try {
            if (profile.getProtocol() == Protocol.SCP) {
                handler = new ScpHandler(profile);
            } else if (profile.getProtocol() == Protocol.SFTP) {
                handler = new SftpHandler(profile);
            } else {
                handler = new FtpHandler(profile);
            }
        } catch (Exception ex) {
            // Login failures are reported as AuthenticationException, everything else is passed on
            if (ex instanceof UserAuthException
                    || (ex instanceof FTPException && ex.getMessage().equals("Login incorrect."))) {
                throw new AuthenticationException(ex);
            } else {
                throw ex;
            }
        }
    }

    @Override
    public void abort() {
        handler.abort();
    }

    @Override
    public void addProcessListener(final ProcessListener listener) {
        handler.addProcessListener(listener);
    }

    @Override
    public void removeProcessListener(final ProcessListener listener) {
        handler.removeProcessListener(listener);
    }

    @Override
    public String toString() {
        return "Client [" + profile.getName() + "]";
    }

    public ConnectionProfile getProfile() {
        return profile;
    }

    public boolean isConnected() {
        return handler.isConnected();
    }

    public void ensureConnected() {
        handler.ensureConnected();
    }

    public boolean isScp() {
        // True only when the profile's protocol was SCP at construction.
        return (handler instanceof ScpHandler);
    }

    public boolean isScpMode() {
        return (handler instanceof ScpHandler);
    }

    public boolean exists(final String path) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " exists " + path);
        }
        return handler.exists(path);
    }

    public boolean isDirectory(final String path) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " is directory " + path);
        }
        return handler.isDirectory(path);
    }

    public String getCurrentDirectory() throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " get current directory");
        }
        return handler.getCurrentDirectory();
    }

    public boolean createDirectory(final String path) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " create directory " + path);
        }
        return handler.createDirectory(path);
    }

    public List<RemoteFile> listFiles(final String path) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " list files in " + path);
        }
        return handler.listFiles(path);
    }

    public boolean rename(final RemoteFile file, final String newPath) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " rename " + file + " to " + newPath);
        }
        return handler.rename(file, newPath);
    }

    public void deleteFiles(final List<RemoteFile> files) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " delete files");
        }
        handler.deleteFiles(files);
    }

    // Existing folders are merged; existing files are only replaced when overwrite is set
    public void moveFiles(final List<RemoteFile> files, final String targetDir, final boolean overwrite) throws Exception {
        // For each file the target is targetDir + "/" + name, and four cases follow. A missing
        // target gets a plain rename. A target of conflicting type is logged and skipped. A folder
        // onto an existing folder is merged recursively. A file onto an existing file is replaced
        // only with overwrite. For example, moving /a/x.txt into /b when /b/x.txt exists and
        // overwrite is false leaves both files where they are, with no error.
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " move files to " + targetDir);
        }
        for (final RemoteFile file: files) {
            LOG.debug("*** MOVE " + file);
            final String targetPath = targetDir + "/" + file.getName();
            final boolean targetExists = handler.exists(targetPath);
            LOG.debug("*** TARGET EXISTS " + targetExists);
            if (!targetExists) {
                handler.rename(file, targetPath);
            } else {
                final SimpleRemoteFile targetFile;
                if (handler.isDirectory(targetPath)) {
                    targetFile = new SimpleRemoteFile(targetPath, FileType.DIRECTORY);
                } else {
                    targetFile = new SimpleRemoteFile(targetPath, FileType.FILE);
                }
                // A skipped file does not stop the loop; the remaining files are still moved.
                if (PathUtil.hasConflictingType(file, targetFile)) {
                    LOG.error(Messages.format("Msg|SkippingFileWithConflictingType", file));
                } else {
                    LOG.debug("*** CAN MOVE ");
                    if (file.isDirectory()) {
                        LOG.debug("*** CASE 1");
                        if (handler.isDirectory(targetPath)) {
                            LOG.debug("*** CASE 1 ACTION");
                            // Merges by moving the folder's children into the existing folder,
                            // then deletes the source folder if nothing was left in it.
                            moveFiles(listFiles(file.getPath()), targetPath, overwrite);
                            // The source is listed again after the merge: children that were
                            // skipped (type conflict, or overwrite off) are still there, so the
                            // folder is kept.
                            if (listFiles(file.getPath()).isEmpty()) {
                                handler.deleteFile(file);
                            }
                        }
                    } else {
                        if (overwrite) {
                            LOG.debug("*** CASE 2");
                            // The old target is removed first so that the rename goes to a free
                            // path.
                            handler.deletePath(targetPath);
                            handler.rename(file, targetPath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Folders in the list are expanded recursively by collectUploads, and the whole list goes to
     * the handler in one call with remoteDir as its base.
     */
    public void uploadFiles(final List<File> files, final String remoteDir) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " upload files to " + remoteDir);
        }
        List<UploadInstruction> uploads;
        uploads = collectUploads(files, remoteDir);
        logUploadInstructions(uploads);
        handler.upload(uploads, remoteDir);
    }

    /**
     * Each relative path keeps its folder structure under remoteDir. For example, "a/b/c.txt" with
     * remoteDir "/r" gives directory instructions "/r/a" and "/r/a/b", then a copy to
     * "/r/a/b/c.txt". The contains check depends on UploadInstruction equality to drop folders
     * already added for earlier paths.
     */
    public void uploadDirectory(
            final File localDir, final List<String> relativePaths, final String remoteDir) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " upload files in base directory to " + remoteDir);
        }
        final List<UploadInstruction> instructions = new ArrayList<>();
        for (final String relativePath: relativePaths) {
            final File localFile = new File(localDir, relativePath);
            String dir = remoteDir;
            final Path path = Paths.get(relativePath);
            // Create each intermediate remote folder once
            for (int index = 0; index < path.getNameCount() - 1; index++) {
                dir = dir + "/" + path.getName(index).toString();
                final UploadInstruction instruction = new UploadInstruction(dir);
                if (!instructions.contains(instruction)) {
                    instructions.add(instruction);
                }
            }
            // A relative path that names a folder is expanded here with all of its contents.
            instructions.addAll(collectUploads(Collections.singletonList(localFile), dir));
        }
        logUploadInstructions(instructions);
        handler.upload(instructions, remoteDir);
    }

    /**
     * Remote folders are listed recursively before any transfer starts, so a listing error or an
     * invalid name aborts before download is called.
     */
    public void downloadFiles(final List<RemoteFile> files, final File localDir) throws Exception {
        if (LOG.isDebugEnabled()) {
            LOG.debug(handler + " download files to " + localDir);
        }
        final List<DownloadInstruction> transfers = collectDownloads(files, localDir);
        handler.download(transfers);
    }

    /**
     * Only available when the profile selected SCP; otherwise this throws
     * UnsupportedOperationException rather than returning false.
     */
    public boolean scpUpload(final String localPath, final List<String> options, final String remotePath) throws IOException {
        if (handler instanceof ScpHandler) {
            final ScpHandler scp = (ScpHandler)handler;
            return scp.scpUpload(localPath, options, remotePath);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public boolean scpCheckFile(final RemoteFile file) throws Exception {
        if (handler instanceof ScpHandler) {
            final ScpHandler scp = (ScpHandler) handler;
            return scp.checkFile(file);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public String scpReadFile(final String path) throws Exception {
        if (handler instanceof ScpHandler) {
            final ScpHandler scp = (ScpHandler) handler;
            return scp.readFile(path);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Depth first, with each folder's instruction ahead of its children. For example, a local
     * folder "docs" holding "a.txt" with remoteDir "/r" gives [directory "/r/docs", copy a.txt to
     * "/r/docs/a.txt"]. An empty folder yields only its directory instruction.
     */
    private List<UploadInstruction> collectUploads(final List<File> files, final String remoteDir) {
        final List<UploadInstruction> result = new ArrayList<>();
        for (final File file: files) {
            if (file.isDirectory()) {
                final String dirPath = remoteDir + "/" + file.getName();
                result.add(new UploadInstruction(dirPath));
                result.addAll(collectUploads(FileUtil.listFiles(file), dirPath));
            } else {
                result.add(new UploadInstruction(file, remoteDir + "/" + file.getName()));
            }
        }
        return result;
    }

    /**
     * Mirrors collectUploads for the remote side: each remote folder becomes a local directory
     * instruction followed by its listed contents. Every remote name is passed through
     * resolveLocalFile.
     */
    private List<DownloadInstruction> collectDownloads(final List<RemoteFile> files, final File localDir) throws Exception {
        final List<DownloadInstruction> result = new ArrayList<>();
        for (final RemoteFile remoteFile: files) {
            if (remoteFile.isDirectory()) {
                final File localSub = resolveLocalFile(localDir, remoteFile.getName());
                result.add(new DownloadInstruction(localSub));
                result.addAll(collectDownloads(handler.listFiles(remoteFile.getPath()), localSub));
            } else {
                result.add(new DownloadInstruction(remoteFile, resolveLocalFile(localDir, remoteFile.getName())));
            }
        }
        return result;
    }

    /**
     * Both paths are made absolute and normalized before they are compared. With localDir /tmp/d,
     * the name "../x" resolves to /tmp/x, which lies outside /tmp/d, so an IOException is thrown.
     * The name "." resolves to /tmp/d itself and is rejected too.
     */
    private static File resolveLocalFile(final File localDir, final String name) throws IOException {
        final File target = new File(localDir, name);
        final Path base = localDir.toPath().toAbsolutePath().normalize();
        final Path resolved = target.toPath().toAbsolutePath().normalize();
        if (resolved.equals(base) || !resolved.startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    private static void logUploadInstructions(final List<UploadInstruction> list) {
        // Needs both debug logging and the application's Debug flag, because the list can be long.
        if (LOG.isDebugEnabled() && nl.oblano.fth.util.Debug.isEnabled()) {
            LOG.debug("----------------- Begin upload instructions ---------------------");
            for (final UploadInstruction instruction: list) {
                LOG.debug(instruction.getDescription());
            }
            LOG.debug("----------------- End upload instructions ---------------------");
        }
    }

}
