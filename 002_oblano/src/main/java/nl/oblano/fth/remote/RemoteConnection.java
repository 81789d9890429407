/*
 * Gives the rest of the program one interface over SCP, SFTP and FTP connections. The constructor
 * picks a handler by the site's protocol and turns login failures into ConnectionException. Most
 * methods log at debug level and pass straight to that handler. Moves, uploads and downloads are
 * planned here: moves are resolved file by file against existing targets, while uploads and
 * downloads are first flattened into ordered lists of directory and file steps that the handler
 * carries out. Progress listeners and cancel requests are forwarded to the handler.
 */
package nl.oblano.fth.remote;

import com.enterprisedt.net.ftp.FTPException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.schmizz.sshj.userauth.UserAuthException;

import nl.oblano.fth.data.FileType;
import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.RemoteFileImpl;
import nl.oblano.fth.data.Site;
import nl.oblano.fth.util.FilePaths;
import nl.oblano.fth.util.FileTransferPaths;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Messages;
import nl.oblano.util.CancelListener;
import nl.oblano.util.ProgressListener;
import nl.oblano.util.ProgressNotifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade for the different remote connections.
 */
public final class RemoteConnection extends ProgressNotifier implements CancelListener {

    private static final Logger logger = LoggerFactory.getLogger(RemoteConnection.class);

    private final Site settings;
    private final RemoteFileOperations implementation;

    public RemoteConnection(final Site settings) throws ConnectionException, Exception {

        this.settings = settings;

        try {

            // Any protocol other than SCP and SFTP gets the FTP handler.
            if(settings.getProtocol() == Protocol.SCP) {
                implementation = new ScpHandler(settings);
            } else if(settings.getProtocol() == Protocol.SFTP) {
                implementation = new SftpHandler(settings);
            } else {
                implementation = new FtpHandler(settings);
            }

        } catch(Exception e) {

            // Because && binds tighter than ||, this matches any sshj UserAuthException, or an
            // FTPException whose message is exactly "Login incorrect.". ConnectionFactory treats
            // ConnectionException as a rejected password and prompts again; every other failure is
            // rethrown unchanged.
            if(e instanceof UserAuthException ||
                    e instanceof FTPException && e.getMessage().equals("Login incorrect.")) {
                throw new ConnectionException(e);
            }

            throw e;
        }

    }

    @Override
    public void onCancel() {
        implementation.onCancel();
    }

    @Override
    public void addProgressListener(final ProgressListener listener) {
        // Listeners are registered on the handler itself, so they receive the progress it reports
        // during transfers; this object keeps no listener list of its own.
        implementation.addProgressListener(listener);
    }

    @Override
    public void removeProgressListener(final ProgressListener listener) {
        implementation.removeProgressListener(listener);
    }

    @Override
    public String toString() {
        return settings.getUser();
    }

    public Site getSettings() {
        return settings;
    }

    public boolean isConnected() {
        return implementation.isConnected();
    }

    public void close() {
        implementation.disconnect();
    }

    /**
     * True only when the SCP handler was chosen, which is the only case where compressFiles,
     * extractFiles and executeCommand do not throw.
     */
    public boolean isScp() {
        return implementation instanceof ScpHandler;
    }

    public boolean isScpConnection() {
        return implementation instanceof ScpHandler;
    }

    public boolean exists(final String path) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - exists " + path);
        }
        return implementation.exists(path);
    }

    public boolean isDirectory(final String path) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - is directory " + path);
        }
        return implementation.isDirectory(path);
    }

    public String getCurrentDirectory() throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - get current directory");
        }
        return implementation.getWorkingDirectory();
    }

    public boolean createDirectory(final String path) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - create directory " + path);
        }
        return implementation.createDirectory(path);
    }

    public List<RemoteFile> list(final String path) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - list files in " + path);
        }
        return implementation.listFiles(path);
    }

    /**
     * Renames a file.
     */
    public boolean rename(final RemoteFile file, final String newName) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - rename " + file + " to " + newName);
        }
        return implementation.rename(file, newName);
    }

    /**
     * Deletes a single remote file.
     */
    public boolean deleteFile(final String path) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - delete file " + path);
        }
        return implementation.deleteFile(path);
    }

    /**
     * Deletes the remote files.
     */
    public void deleteFiles(final List<RemoteFile> files) throws Exception {
        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - delete files");
        }
        implementation.deleteAll(files);
    }

    /**
     * Moves the remote files to the destination.
     */
    public void moveFiles(final List<RemoteFile> files, final String destination,
                          final boolean overwrite) throws Exception {

        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - move files to " + destination);
        }

        for(RemoteFile f: files) {

            logger.debug("*** MOVE " + f);

            // The target is the destination plus the source's name, so moving "/a/x" to "/b" aims
            // at "/b/x".
            String target = destination + "/" + f.getName();

            boolean targetExists = implementation.exists(target);
            logger.debug("*** TARGET EXISTS " + targetExists);
            // When the target is free, the move is a single rename of the source to the full
            // target path.
            if(!targetExists) {
                implementation.rename(f, target);
            } else {

                // The existing target's kind is looked up on the server and wrapped as a
                // RemoteFileImpl so it can be compared with the source's kind.
                RemoteFileImpl targetFile;

                if(implementation.isDirectory(target)) {
                    targetFile = new RemoteFileImpl(target, FileType.DIRECTORY);
                } else {
                    targetFile = new RemoteFileImpl(target, FileType.FILE);
                }

                // Pairs that FilePaths.isDirectoryFileMismatch flags are left untouched and only
                // logged as errors.
                if(!FilePaths.isDirectoryFileMismatch(f, targetFile)) {

                    logger.debug("*** CAN MOVE ");

                    if(f.isDirectory()) {

                        logger.debug("*** CASE 1");

                        // A directory moved onto an existing directory is merged: its children are
                        // moved recursively with the same overwrite flag.
                        if(implementation.isDirectory(target)) {

                            logger.debug("*** CASE 1 ACTION");

                            // Children are moved before the source directory is deleted. With
                            // overwrite off, children whose targets already exist stay in the
                            // source, and the source directory is then kept.
                            moveFiles(list(f.getPath()), target, overwrite);
                            if(list(f.getPath()).isEmpty()) {
                                implementation.deleteDirectory(f);
                            }
                        }

                    } else {
                        // An existing file is replaced only when overwrite is set, by deleting the
                        // target first and then renaming the source onto it. Otherwise the source
                        // file stays where it is.
                        if(overwrite) {

                            logger.debug("*** CASE 2");

                            implementation.deleteFile(target);
                            implementation.rename(f, target);
                        }
                    }
                } else {
                    logger.error(Messages.getText("Msg|SkippingFileWithConflictingType", f));

                }
            }
        }


    }

    /**
     * Uploads the specified local files to the target directory on the remote system.
     */
    public void upload(final List<File> localFiles, final String targetDirectory) throws Exception {

        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - upload files to " + targetDirectory);
        }

        // Produces a flat, parent-first list so each remote directory is created before the files
        // put into it. For example, local folder "site" holding "a.txt" with target "/www" gives
        // the directory "/www/site", then "a.txt" to "/www/site/a.txt".
        List<FileOperation> transfers = collectUploadInstructions(localFiles, targetDirectory);

        logUploadInstructions(transfers);

        implementation.upload(transfers, targetDirectory);
    }

    /**
     * Uploads specific files in a base directory to the target directory on the remote system.
     * The paths contain the relative file paths to be uploaded. The files in the path,
     * and their parent directories,  will be uploaded to the target directory,
     * without changing the hierarchy of the files and directories.
     */
    public void uploadFilesInBaseDirectory(final File baseDirectory, final List<String> paths,
                                           final String remoteTargetDirectory) throws Exception {

        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - upload files in base directory to " + remoteTargetDirectory);
        }

        List<FileOperation> instructions = new ArrayList<>();

        // For example, path "img/icons/a.png" with target "/www" adds the directories "/www/img"
        // and "/www/img/icons", then the file to "/www/img/icons/a.png".
        for(String path: paths) {

            File file = new File(baseDirectory, path);

            String directory = remoteTargetDirectory;

            Path relativePath = Paths.get(path);

            // Stops one short of the name count, so the last element (the file or folder itself)
            // is not added as a parent directory; a bare name such as "a.png" adds no directory
            // steps.
            for( int i = 0; i < relativePath.getNameCount() - 1; i++) {
                directory += "/" + relativePath.getName(i).toString();
                FileOperation t = new FileOperation(directory);
                // Paths that share parents would add the same directory step again, so an entry
                // equal to one already collected is skipped.
                if(!instructions.contains(t)) {
                    instructions.add(t);
                }
            }

            // If the path names a local folder, collectUploadInstructions adds that folder and its
            // whole subtree under directory.
            instructions.addAll(collectUploadInstructions(Collections.singletonList(file), directory));
        }

        logUploadInstructions(instructions);

        implementation.upload(instructions, remoteTargetDirectory);

    }

    /**
     * Downloads files from the remote system to the local one.
     */
    public void downloadFiles(final List<RemoteFile> files, final File targetDirectory)
            throws Exception {

        if(logger.isDebugEnabled()) {
            logger.debug(implementation.toString() + " - download files to " + targetDirectory);
        }

        // Remote directories are listed during planning, so the whole tree is read from the server
        // before any file is transferred.
        List<DownloadItem> transfers = collectDownloadTransfers(files, targetDirectory);

        implementation.download(transfers);
    }

    /**
     * Passes the files in the <code>remoteDirectory</code> to the SCP handler.
     * Only supported for SCP connections.
     */
    public boolean compressFiles(final String remoteDirectory, final List<String> fileRelativePaths,
                           final String zipFileName) throws IOException {

        // Only SCP connections support this. SFTP and FTP throw UnsupportedOperationException, as
        // do extractFiles and executeCommand.
        if(implementation instanceof ScpHandler) {
            return ((ScpHandler)implementation).compress(remoteDirectory, fileRelativePaths, zipFileName);
        }

        throw new UnsupportedOperationException();
    }

    /**
     * Passes the zip file to the SCP handler. Only supported for SCP connections.
     */
    public boolean extractFiles(final RemoteFile zipFile) throws Exception {

        if(implementation instanceof ScpHandler) {
            return ((ScpHandler)implementation).unzip(zipFile);
        }

        throw new UnsupportedOperationException();

    }

    /**
     * Executes the specified SCP command.
     */
    public String executeCommand(final String command) throws Exception {

        if(implementation instanceof ScpHandler) {
            return ((ScpHandler)implementation).execute(command);
        }

        throw new UnsupportedOperationException();
    }

    /**
     * Collects transfer instructions for the local files and directories to the target directory.
     */
    private List<FileOperation> collectUploadInstructions(final List<File> localFiles, final String targetDirectory) {
        List<FileOperation> instructions = new ArrayList<>();
        for(File file: localFiles) {
            if(file.isDirectory()) {
                String directory = targetDirectory + "/" + file.getName();
                instructions.add(new FileOperation(directory));
                // The recursion comes after the directory's own entry is added, so children always
                // follow their parent in the list.
                instructions.addAll(collectUploadInstructions(FileUtils.listChildren(file), directory));
            } else {
                instructions.add(new FileOperation(file, targetDirectory + "/" + file.getName()));
            }
        }
        return instructions;
    }

    /**
     * Recursively adds all files and directories of the remote listing to the instructions for downloading.
     */
    private List<DownloadItem> collectDownloadTransfers(final List<RemoteFile> files,
                                                        final File targetDirectory) throws Exception {

        List<DownloadItem> instructions = new ArrayList<>();

        for(RemoteFile file: files) {

            if(file.isDirectory()) {

                // Every remote name passes through resolveLocalFile, so a listing entry cannot
                // place a file outside the chosen local directory.
                File newDirectory = resolveLocalFile(targetDirectory, file.getName());
                instructions.add(new DownloadItem(newDirectory));
                // The remote folder is listed through the handler, and its entries are planned
                // into the new local directory.
                instructions.addAll(collectDownloadTransfers(implementation.listFiles(file.getPath()), newDirectory));

            } else {
                instructions.add(new DownloadItem(file, resolveLocalFile(targetDirectory, file.getName())));
            }
        }

        return instructions;
    }

    /**
     * Returns the local file for the name within the target directory.
     */
    private static File resolveLocalFile(final File targetDirectory, final String name) throws IOException {
        // Both paths are made absolute and normalized before comparing. Name "a.txt" stays inside
        // the directory and is accepted. ".." resolves to the parent and "." to the directory
        // itself, and both are rejected with an IOException.
        File file = new File(targetDirectory, name);
        Path base = targetDirectory.toPath().toAbsolutePath().normalize();
        Path resolved = file.toPath().toAbsolutePath().normalize();
        if(!resolved.startsWith(base) || resolved.equals(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private static void logUploadInstructions(final List<FileOperation> files) {
        // Writes only when debug logging is on and FileTransferPaths.isDeveloper() holds; each
        // step is written on its own line through describe().
        if(logger.isDebugEnabled() && FileTransferPaths.isDeveloper()) {
            logger.debug("----------------- Begin upload instructions ---------------------");
            for(FileOperation file: files) {
                logger.debug(file.describe());
            }
            logger.debug("----------------- End upload instructions ---------------------");
        }
    }

}
