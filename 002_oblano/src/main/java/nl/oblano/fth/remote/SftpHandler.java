/*
 * Carries out the remote file operations over one SFTP channel opened on the inherited SSH
 * session. A stateful SFTP client keeps a current remote directory that many methods change as a
 * side effect: isDirectory, listFiles, deleteAll, upload and the directory helpers all cd. Callers
 * therefore cannot rely on the working directory staying the same between calls. Single-item
 * operations turn ordinary SFTP errors into a false result and rethrow only the connection-loss
 * errors that isFatal recognises. Uploads and downloads walk a list of items, report progress
 * through the inherited notifier, and stop before the next item once onCancel has set the shared
 * flag.
 */
package nl.oblano.fth.remote;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.sftp.SFTPException;
import net.schmizz.sshj.sftp.SFTPFileTransfer;
import net.schmizz.sshj.sftp.StatefulSFTPClient;
import net.schmizz.sshj.transport.TransportException;

import nl.oblano.messages.Messages;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.SftpRemoteFile;
import nl.oblano.fth.data.Site;

/**
 * Class to handle SFTP operations like uploading and downloading files.
 */
public final class SftpHandler extends AbstractSftpHandler {

    private final StatefulSFTPClient sftpClient;
    private final SFTPFileTransfer fileTransfer;
    private boolean cancelled;

    public SftpHandler(final Site site) throws IOException {
        super(site);
        final SFTPClient client = getClient().newSFTPClient();
        // The stateful wrapper shares the engine of the plain SFTP client but tracks a working
        // directory, which cd, pwd and ls rely on.
        this.sftpClient = new StatefulSFTPClient(client.getSFTPEngine());
        this.fileTransfer = sftpClient.getFileTransfer();
    }

    @Override
    public void onCancel() {
        // Only a flag is set, so a running transfer finishes and the loops in upload and download
        // stop before the next item.
        cancelled = true;
    }

    @Override
    public boolean exists(final String path) {
        try {
            // Any IOException from the size lookup, including a lost connection, is reported as
            // the path not existing.
            sftpClient.size(path);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    @Override
    public boolean isDirectory(final String path) {
        // A successful cd is the test, so a directory path also becomes the current directory. Any
        // failure, including a missing path, gives false.
        return changeDirectory(path);
    }

    @Override
    public String getWorkingDirectory() throws IOException {
        return sftpClient.pwd();
    }

    @Override
    public boolean createDirectory(final String path) throws IOException {
        try {
            sftpClient.mkdirs(path);
            return true;
        } catch (SFTPException ex) {
            // Only the connection-loss errors matched by isFatal propagate. Other SFTP errors,
            // such as a denied permission, are logged at debug level and give false; the same
            // pattern holds in rename, deleteFile and deleteDirectory.
            if (isFatal(ex)) {
                throw ex;
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Create directory failed " + ex);
                }
                return false;
            }
        }
    }

    @Override
    public List<RemoteFile> listFiles(final String path) throws IOException {
        return listEntries(path);
    }

    @Override
    public boolean rename(final RemoteFile file, final String newName) throws IOException {
        try {
            sftpClient.rename(file.getPath(), newName);
            return true;
        } catch (SFTPException ex) {
            if (isFatal(ex)) {
                throw ex;
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Rename failed " + ex);
                }
                return false;
            }
        }
    }

    @Override
    public void deleteAll(final List<RemoteFile> files) throws IOException {
        // Directories are emptied depth-first before rmdir. Any error propagates at once and
        // leaves the remaining entries in place.
        for (RemoteFile file : files) {
            if (file.isDirectory()) {
                // listEntries cds into the directory, so the working directory ends up at the last
                // directory visited.
                deleteAll(listEntries(file.getPath()));
                sftpClient.rmdir(file.getPath());
            } else {
                sftpClient.rm(file.getPath());
            }
        }
    }

    @Override
    public boolean deleteFile(final String path) throws IOException {
        try {
            sftpClient.rm(path);
            return true;
        } catch (SFTPException ex) {
            if (isFatal(ex)) {
                throw ex;
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Delete file failed " + ex);
                }
                return false;
            }
        }
    }

    @Override
    public boolean deleteDirectory(final RemoteFile file) throws IOException {
        try {
            sftpClient.rmdir(file.getPath());
            return true;
        } catch (SFTPException ex) {
            if (isFatal(ex)) {
                throw ex;
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Delete directory failed " + ex);
                }
                return false;
            }
        }
    }

    @Override
    public void upload(final List<FileOperation> operations,
                       final String targetPath) throws IOException {
        // The flag is reset here, so a cancel issued before this call has no effect.
        this.cancelled = false;
        // targetPath becomes the working directory for the transfers. A missing directory aborts
        // before any progress is reported.
        if (!changeDirectory(targetPath)) {
            throw new IOException(
                    Messages.getText("Msg|RemoteDirectoryNotFound", targetPath));
        }
        fireProgress(0, operations.size());
        int n = 0;
        for (FileOperation operation : operations) {
            if (cancelled) {
                break;
            }
            // Status carries the zero-based index before the item starts, and detail carries the
            // count done after it, for example 0 then 1 for the first item.
            fireStatus(n++, operation);
            if (operation.getType() == FileOperation.OperationType.COPY) {
                fileTransfer.upload(operation.getFile().getPath(), operation.getTargetName());
            } else {
                createDirectories(operation.getDirectoryPath(), targetPath);
            }
            fireDetail(n, operation);
        }
    }

    @Override
    public void download(final List<DownloadItem> items) throws IOException {
        this.cancelled = false;
        fireProgress(0, items.size());
        int n = 0;
        for (DownloadItem item : items) {
            if (cancelled) {
                break;
            }
            fireStatus(n++, item);
            if (item.getType() == DownloadItem.DownloadAction.COPY) {
                // The local target is wrapped so that permissions set by the transfer reach the
                // downloaded file.
                fileTransfer.download(item.getSourceFile().getPath(),
                        new PermissionedFile(item.getTargetFile()));
            } else {
                // Files.createDirectory makes one level and fails if the directory exists or its
                // parent is missing, so parent directories must come earlier in the list than
                // their children.
                Files.createDirectory(item.getDirectory().toPath());
            }
            fireDetail(n, item);
        }
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("SftpHandler");
        return result.toString();
    }

    private void createDirectories(final String path, final String targetBase) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug(this + " make directories " + path + " for target base " + targetBase);
        }
        // path must start with targetBase plus one separator. For example, base /srv/www and path
        // /srv/www/a/b leave the relative path a/b.
        Path relative = Paths.get(path.substring(targetBase.length() + 1));
        String current = targetBase;
        for (int i = 0; i < relative.getNameCount(); i++) {
            String name = relative.getName(i).toString();
            // Each level is created relative to its parent: cd into the parent, try a cd into the
            // child, and mkdir the plain name when that fails. For a/b this cds to /srv/www and
            // makes a if it is absent, then cds to /srv/www/a and makes b.
            sftpClient.cd(current);
            current += "/" + name;
            if (!changeDirectory(current)) {
                sftpClient.mkdir(name);
            }
        }
    }

    private boolean changeDirectory(final String path) {
        try {
            // Every exception is caught, so a dropped connection looks the same as a missing
            // directory.
            sftpClient.cd(path);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private List<RemoteFile> listEntries(final String path)
            throws IOException {
        // ls lists the current directory, so the cd must come first, and it leaves path as the
        // working directory.
        sftpClient.cd(path);
        List<RemoteFile> list = new ArrayList<>();
        for (RemoteResourceInfo info : sftpClient.ls()) {
            // The self and parent entries are skipped, which also keeps deleteAll from recursing
            // into them.
            if (!info.getName().equals(".") && !info.getName().equals("..")) {
                list.add(new SftpRemoteFile(info));
            }
        }
        return list;
    }

    /**
     * Checks if an exception is fatal.
     * @param exception  the exception
     * @return  true if the exception is fatal or false if not
     */
    public static boolean isFatal(final Exception exception) {
        // Matching uses the exact message text, so any other SFTPException or TransportException
        // counts as non-fatal.
        return (
                exception instanceof SFTPException
                        && exception.getMessage().equals("Connection reset")
        )
                ||
                (
                        exception instanceof TransportException
                                && exception.getMessage().equals("Broken transport; encountered EOF")
                );
    }

}
