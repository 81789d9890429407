/*
 * Performs remote file operations over SSH with sshj, reusing the connection kept by
 * AbstractSftpHandler. Queries and changes run as shell commands in their own session, with every
 * path wrapped by quote; success is judged only by the command's exit status, and listings are
 * parsed from the output of ls. File contents move through SCP upload and download clients that
 * are created on first use and then reused. The constructor asks the server for its time-zone name
 * and gives it to the listing parser. Upload and download stop between items once onCancel has set
 * the aborted flag.
 */
package nl.oblano.fth.remote;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.xfer.scp.SCPDownloadClient;
import net.schmizz.sshj.xfer.scp.SCPFileTransfer;
import net.schmizz.sshj.xfer.scp.SCPUploadClient;
import net.schmizz.sshj.xfer.scp.ScpCommandLine;

import nl.oblano.io.CharsetDetector;
import nl.oblano.io.StreamGobbler;
import nl.oblano.messages.Messages;
import nl.oblano.fth.data.PathRemoteFile;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.RemoteFileRecord;
import nl.oblano.fth.data.Site;
import nl.oblano.fth.util.FilePaths;

/**
 * Remote handler for SCP.
 */
public final class ScpHandler extends AbstractSftpHandler {

    /**
     * Owned by this handler; its constructor sets the time zone of this server's listings only.
     */
    private final RemoteListingParser lineParser = new RemoteListingParser();

    /**
     * Only a UTF-8 setting triggers re-encoding of command output in decodeLine; every other
     * charset leaves lines as they are.
     */
    private final Charset charset;

    /**
     * Created lazily by the getters below and kept for the life of the handler.
     */
    private SCPFileTransfer fileTransfer;
    private SCPUploadClient uploader;
    private SCPDownloadClient downloader;

    /**
     * Set by onCancel and cleared at the start of each upload or download; it is checked only
     * before each item, so the current copy runs to the end.
     */
    private boolean aborted;

    /**
     * Constructor.
     * Sets up the handler and determines the time zone of the server.
     *
     * @param settings  the settings for this handler
     * @throws IOException  thrown when the handler cannot be set up
     */
    public ScpHandler(final Site settings) throws IOException {
        super(settings);
        this.charset = settings.getCharset();
        // Runs after super(settings), since it needs the SSH client to run a command.
        initServerTimeZone();
    }

    @Override
    public void onCancel() {
        this.aborted = true;
    }

    @Override
    public boolean exists(final String path) throws IOException {
        // ls fails for missing paths, so a zero exit status means the path exists, whether it is a
        // file or a directory.
        return runCommand("ls " + quote(path)).getExitStatus() == 0;
    }

    @Override
    public boolean isDirectory(final String path) throws IOException {
        // cd only succeeds for a directory the remote user can enter, so a plain file gives false.
        return runCommand("cd " + quote(path)).getExitStatus() == 0;
    }

    @Override
    public String getWorkingDirectory() throws IOException {
        final CommandResult result = runCommand("pwd");
        if (result.getExitStatus() != 0) {
            return null;
        }
        // Only the first output line is used; empty output gives null.
        for (final String line: result.getOutput()) {
            return decodeLine(line);
        }
        return null;
    }

    @Override
    public boolean createDirectory(final String path) throws IOException {
        return runCommand("mkdir " + quote(path)).getExitStatus() == 0;
    }

    @Override
    public List<RemoteFile> listFiles(final String path) throws IOException, ParseException {
        // The full-iso time style makes ls print complete timestamps with a UTC offset, which the
        // listing parser reads.
        final CommandResult commandResult = runCommand("ls -al --time-style=full-iso " + quote(path));
        if (commandResult.getExitStatus() != 0) {
            throw new IOException(Messages.getText("Msg|NotADirectory", path));
        }
        String parentDirectory = path;
        // The parent path gets a trailing slash so that each parsed name can be appended to it
        // directly: "/srv" becomes "/srv/".
        if (!parentDirectory.endsWith("/")) {
            parentDirectory = parentDirectory + "/";
        }
        final List<RemoteFile> list = new ArrayList<>();
        for (final String line: commandResult.getOutput()) {
            // Lines the parser does not accept come back as null and are left out of the result.
            final RemoteFile remoteFile = parseRemoteFile(parentDirectory, decodeLine(line));
            if (remoteFile != null) {
                list.add(remoteFile);
            }
        }
        return list;
    }

    @Override
    public boolean rename(final RemoteFile remoteFile, final String newPath) throws IOException {
        return runCommand("mv " + quote(remoteFile.getPath()) + " " + quote(newPath)).getExitStatus() == 0;
    }

    @Override
    public void deleteAll(final List<RemoteFile> remoteFiles) throws IOException {
        for (final RemoteFile remoteFile: remoteFiles) {
            if (logger.isDebugEnabled()) {
                logger.debug("Delete " + remoteFile.getPath());
            }
            boolean success;
            if (remoteFile.isDirectory()) {
                // A directory is removed with its whole contents in one command; a failure is
                // logged and the loop goes on with the next entry.
                success = deleteRecursively(remoteFile.getPath());
            } else {
                success = deleteFile(remoteFile.getPath());
            }
            if (!success) {
                logger.warn(Messages.getText("Msg|FailedToRemove", remoteFile));
            }
        }
    }

    @Override
    public boolean deleteFile(final String filePath) throws IOException {
        return runCommand("rm " + quote(filePath)).getExitStatus() == 0;
    }

    @Override
    public boolean deleteDirectory(final RemoteFile remoteFile) throws IOException {
        return runCommand("rmdir " + quote(remoteFile.getPath())).getExitStatus() == 0;
    }

    @Override
    public void upload(final List<FileOperation> actions, final String rootPath)
            throws IOException {
        this.aborted = false;
        if (!isDirectory(rootPath)) {
            throw new IOException(Messages.getText("Msg|RemoteDirectoryNotFound", rootPath));
        }
        fireProgress(0, actions.size());
        int counter = 0;
        for (final FileOperation action: actions) {
            if (this.aborted) {
                break;
            }
            fireStatus(counter++, action);
            if (action.getType() == FileOperation.OperationType.COPY) {
                // Targets containing a single quote are quoted here for the remote shell; all
                // others use the upload client's default mode.
                if (action.getTargetName().contains("'")) {
                    getUploader().copy(
                            new PermissionedFile(action.getFile()),
                            quote(action.getTargetName()),
                            ScpCommandLine.EscapeMode.NoEscape);
                } else {
                    getUploader().copy(
                            new PermissionedFile(action.getFile()),
                            action.getTargetName());
                }
            } else {
                createDirectories(action.getDirectoryPath());
            }
            fireDetail(counter, action);
        }
    }

    @Override
    public void download(final List<DownloadItem> actions) throws IOException {
        this.aborted = false;
        fireProgress(0, actions.size());
        int counter = 0;
        for (final DownloadItem action: actions) {
            if (this.aborted) {
                break;
            }
            fireStatus(counter++, action);
            if (action.getType() == DownloadItem.DownloadAction.COPY) {
                // The source path is always quoted here, so escaping is turned off to keep the
                // quotes from being escaped again.
                getDownloader().copy(
                        quote(action.getSourceFile().getPath()),
                        new PermissionedFile(action.getTargetFile()),
                        ScpCommandLine.EscapeMode.NoEscape);
            } else {
                Files.createDirectories(action.getDirectory().toPath());
            }
            fireDetail(counter, action);
        }
    }

    public boolean compress(final String path, final List<String> fileNames, final String zipFileName) throws IOException {
        // Each name is quoted separately and added after the archive name; with an empty list, zip
        // is given no files to add.
        String files = "";
        for (final String fileName: fileNames) {
            files += " " + quote(fileName);
        }
        // The cd and zip are joined by ";", so zip runs even if cd fails, and only zip's exit
        // status is returned.
        return runCommand(
                "cd " + quote(path) + "; zip -r " + quote(zipFileName) + files).getExitStatus() == 0;
    }

    /**
     * Extracts into the archive's own parent directory, overwriting existing files without asking,
     * as the local extract does. The output is read so that it cannot fill the channel; only the
     * exit status counts.
     */
    public boolean unzip(final RemoteFile file) throws IOException {
        final String zipFilePath = file.getPath();
        final String command = "unzip -o -d " + quote(FilePaths.remoteParentPath(file)) + " " + quote(zipFilePath);
        return execute(command, true).getExitStatus() == 0;
    }

    public String execute(final String command) throws IOException {
        // On failure the caller gets a message naming the command and its status instead of the
        // output, so a string result does not mean success.
        final CommandResult result = execute(command, true);
        if (result.getExitStatus() != 0) {
            return Messages.getText("Msg|CommandFailedWithStatus", command, result.getExitStatus());
        }
        final StringBuilder sb = new StringBuilder();
        for (final String line: result.getOutput()) {
            sb.append(decodeLine(line)).append("\n");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "ScpHandler";
    }

    /**
     * Takes the first output line as the zone name. TimeZone.getTimeZone returns GMT for names it
     * does not recognise. Failures are only logged, leaving the parser in UTC. The listing times do
     * not rest on this zone: the parser reads each with the UTC offset that its line gives.
     */
    private void initServerTimeZone() {
        try {
            // The command prints only the zone abbreviation, one line.
            final CommandResult commandResult = runCommand("date +\"%Z\"");
            for (final String line: commandResult.getOutput()) {
                final String timeZone = line;
                // The parser owned by this handler receives the zone, so it affects this server
                // only.
                lineParser.setTimeZone(TimeZone.getTimeZone(timeZone));
                logger.info(Messages.getText("Info|ServerTimeZone", timeZone));
                break;
            }
        }catch(Exception e) {
            logger.error(Messages.getText("Msg|FailedToGetServerTimeZone"), e);
        }
    }

    private boolean createDirectories(final String path) throws IOException {
        // The -p option creates missing parents and succeeds when the directory already exists, so
        // upload can repeat directory actions.
        return runCommand("mkdir -p " + quote(path)).getExitStatus() == 0;
    }

    private boolean deleteRecursively(final String path) throws IOException {
        return runCommand("rm -rf " + quote(path)).getExitStatus() == 0;
    }

    private CommandResult runCommand(final String command) throws IOException {
        return execute(command, true);
    }

    private CommandResult execute(final String command, final boolean redirectOutputToReader)
            throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Execute: " + command);
        }
        Session session = null;
        try {
            session = getClient().startSession();
            // Each command gets a new session, closed in the finally block, so no shell state such
            // as the working directory carries over between calls.
            final Session.Command cmd = session.exec(command);
            StreamGobbler outputReader = null;
            final List<String> output;
            // With a reader, output is read on a separate thread while the command runs; without
            // one, the output list stays empty.
            if (redirectOutputToReader) {
                outputReader = new StreamGobbler(
                        "Command Output Reader",
                        cmd.getInputStream());
                outputReader.start();
                output = outputReader.getLines();
            } else {
                output = Collections.emptyList();
            }
            // Waits up to ten minutes for the command to finish.
            cmd.join(10, TimeUnit.MINUTES);
            int counter = 0;
            // Gives the reader at most about one second more (ten waits of 100 ms) to take the
            // last output after the command has ended.
            while (outputReader != null && !outputReader.isFinished() && counter++ < 10) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Reader not finished");
                }
                try {
                    Thread.sleep(100);
                } catch(Exception e) {
                    // do nothing
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Command: " + command + " -> finished with exit status " + cmd.getExitStatus());
            }
            return new CommandResult(command, cmd.getExitStatus(), output);
        } finally {
            try {
                if (session != null) {
                    session.close();
                }
            } catch(Exception e) {
                // do nothing
            }
        }
    }

    private String decodeLine(final String line) {
        try {
            // Lines are re-encoded only when the site's charset is UTF-8; a failure there is
            // logged and the raw line returned.
            if (this.charset.equals(StandardCharsets.UTF_8)) {
                return CharsetDetector.reencodeUtf8(line);
            }
            logger.debug("No decoding done ");
        } catch(Exception e) {
            logger.debug("Decode line error ", e);
        }
        return line;
    }

    private SCPUploadClient getUploader() throws IOException {
        if (this.uploader == null) {
            this.uploader = getFileTransfer().newSCPUploadClient();
        }
        return this.uploader;
    }

    private SCPDownloadClient getDownloader() throws IOException {
        if (this.downloader == null) {
            this.downloader = getFileTransfer().newSCPDownloadClient();
            // Recursive mode lets a directory source be downloaded with its contents.
            this.downloader.setRecursiveMode(true);
        }
        return this.downloader;
    }

    private SCPFileTransfer getFileTransfer() throws IOException {
        if (this.fileTransfer == null) {
            this.fileTransfer = getClient().newSCPFileTransfer();
        }
        return this.fileTransfer;
    }

    private RemoteFile parseRemoteFile(final String parentDir, final String lsLine)
            throws ParseException {
        final RemoteFileRecord file = lineParser.parseListingLine(lsLine);
        if (file == null) {
            return null;
        }
        file.setParentPath(parentDir);
        return new PathRemoteFile(file);
    }

    /**
     * For example, it's becomes 'it'\''s': the quote closes, an escaped quote follows, and a new
     * quote opens.
     */
    private static String quote(final String text) {
        // single quotes keep the shell from expanding $, ` and \ in the text
        return "'" + text.replace("'", "'\\''") + "'";
    }


    /**
     * Built by execute for each command; a non-zero status is logged when the result is created,
     * so callers that only test the status still leave a warning.
     */
    private static class CommandResult {

        private final int exitStatus;
        private final List<String> output;

        CommandResult(final String command, final int exitStatus, final List<String> output) {
            this.exitStatus = exitStatus;
            this.output = output;
            if (exitStatus != 0) {
                logger.warn(Messages.getText("Msg|CommandFailedWithStatus", command, exitStatus));
            }
        }

        public int getExitStatus() {
            return this.exitStatus;
        }

        public List<String> getOutput() {
            return this.output;
        }

    }

}
