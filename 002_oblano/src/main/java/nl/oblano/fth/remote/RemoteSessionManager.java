package nl.oblano.fth.remote;

import static nl.oblano.application.ui.MessageDialogs.confirm;
import static nl.oblano.application.ui.MessageDialogs.showError;
import static nl.oblano.messages.Literals.literal;

import java.awt.Cursor;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.sftp.SFTPException;
import net.schmizz.sshj.transport.TransportException;

import nl.oblano.event.EventSource;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.event.ConnectionStateChange;
import nl.oblano.fth.event.ConnectionStateChange.ConnectionState;
import nl.oblano.fth.data.FileLocation;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.Site;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an access point to the remote server.<br>
 * To set up a connection to the server, invoke {@code connect(Site)}.<br>
 * To terminate the connection to the server and release any claimed resources, invoke {@code disconnect()}.<br>
 * To check if a link to the server has been established, invoke {@code isConnected()}.<br>
 */
public final class RemoteSessionManager extends EventSource{

    private static final Logger logger = LoggerFactory.getLogger(RemoteSessionManager.class);

    private static final Translatable uploadTitle = literal("Title|Upload");
    private static final Translatable downloadTitle = literal("Title|Download");
    private static final Translatable deletingFilesMessage = literal("Progress|DeletingFiles");
    private static final Translatable transferringFilesMessage = literal("Progress|TransferringFiles");
    private static final Translatable compressingFilesMessage = literal("Progress|CompressingFiles");
    private static final Translatable extractingFilesMessage = literal("Progress|ExtractingFiles");
    private static final Translatable executingCommandMessage = literal("Progress|ExecutingCommand");

    private final BusyDialog progressDialog;
    private final MainWindow owner;
    private final ConnectionFactory connectionFactory;
    private final TransferListener transferListener = new TransferListener();

    private RemoteConnection connection;
    private String serverPath;
    private String lastServerPath;


    /**
     * Constructor.
     * @param mainWindow MainWindow
     */
    public RemoteSessionManager(final MainWindow mainWindow) {
        owner = mainWindow;
        connectionFactory = new ConnectionFactory(mainWindow);
        progressDialog = new BusyDialog(mainWindow);
        // Announces the starting state so listeners begin from DISCONNECTED.
        post(new ConnectionStateChange(this, ConnectionState.DISCONNECTED));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Connects to a site.
     * @param site Site
     */
    public boolean connect(final Site site) {
        if(logger.isDebugEnabled()) {
            logger.debug("Connecting site: " + site);
        }
        // Only one connection at a time; the caller has to disconnect before connecting to another
        // site.
        if(connection != null) {
            return false;
        }
        connection = connectionFactory.connect(new Site(site));
        // A failed or refused connection leaves the manager disconnected, and no state event is
        // fired.
        if(connection == null) {
            return false;
        }
        // A folder remembered from an earlier session must not be offered as the start folder of
        // this one.
        lastServerPath = null;
        // Registration with the progress dialog is undone in the same pairing by disconnect() and
        // reconnect().
        progressDialog.addTask(connection);
        connection.addProgressListener(progressDialog.applyUpdate());
        connection.addProgressListener(transferListener);
        post(new ConnectionStateChange(this, ConnectionState.CONNECTED));
        return true;
    }

    /**
     * Disconnects from a site.
     */
    public void disconnect() {
        if(logger.isDebugEnabled()) {
            logger.debug("Disconnecting: " + connection);
        }
        // Calling this while already disconnected does nothing and fires no event.
        if(connection != null) {
            // Saved per site ID so a later session can start in the same remote folder.
            if(serverPath != null) {
                owner.getSettings().setSitePath(connection.getSettings().getId(), FileLocation.REMOTE, serverPath);
            }
            progressDialog.removeTask(connection);
            connection.removeProgressListener(progressDialog.applyUpdate());
            connection.close();
            connection = null;
            serverPath = null;
            post(new ConnectionStateChange(this, ConnectionState.DISCONNECTED));
        }
    }

    /**
     * Returns if a connection has been established.
     * @return {@code true} if a connection has been established, or {@code false} otherwise.
     */
    public boolean isConnected() {
        // A connection object can exist after its link has dropped, so both conditions are needed.
        return connection != null && connection.isConnected();
    }

    /**
     * Returns the connection to the remote server.
     * @return RemoteConnection
     */
    public RemoteConnection getConnection() {
        return connection;
    }

    /**
     * Returns the site associated with the current connection.
     * @return Site
     */
    public Site getSite() {
        if(connection != null) {
            return connection.getSettings();
        }
        return null;
    }

    /**
     * Determines the start path for the server.
     * @return String
     * @throws AppException if an exception occurred performing the task on the server.
     */
    public String determineServerStartPath() throws AppException {
        if(logger.isDebugEnabled()) {
            logger.debug("Determining server start path");
        }
        // Requires an open connection; calling this before connect() fails on the null field.
        String sitePath = connection.getSettings().getRemoteStartFolder();
        // A start path that is not a directory is dropped with a warning so it cannot be chosen as
        // a fallback below.
        if(sitePath != null && !isDirectory(sitePath)) {
            logger.warn(Messages.getText("Msg|ServerStartFolder", sitePath));
            sitePath = null;
        }
        // Fallback order: the folder being browsed, then the folder from before a reconnect, then
        // the site's start path, then the folder saved for this site, then the server home. Each
        // check is a blocking round trip to the server.
        if(serverPath == null || !isDirectory(serverPath)) {
            serverPath = lastServerPath;
        }
        if(serverPath == null || !isDirectory(serverPath)) {
            serverPath = sitePath;
        }
        if(serverPath == null || !isDirectory(serverPath)) {
            serverPath = owner.getSettings().getSitePath(connection.getSettings().getId(), FileLocation.REMOTE);
        }
        if(serverPath == null || !isDirectory(serverPath)) {
            // May still be null if the home path cannot be read.
            serverPath = getHomePath();
        }
        logger.info(Messages.getText("Info|ServerStartFolder", serverPath));
        return serverPath;
    }

    /**
     * Returns if the file at the path with the given path is a directory.
     * @param path String
     * @return {@code true} if the file at the path with the given path is a directory, or {@code false} otherwise.
     * @throws AppException if an exception occurred performing the task on the server.
     */
    public boolean isDirectory(final String path) throws AppException {
        if(!ensureConnected()) {
            throw new AppException(literal("Msg|RemoteCommandFailed"));
        }
        final IsDirectoryTask task = new IsDirectoryTask(connection, path);
        // The calling thread blocks in get() until the worker ends. When called on the event
        // dispatch thread, done() is queued to that thread, so the wait cursor is reset only after
        // this method returns.
        task.execute();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return (Boolean)task.get();
        }
        catch(final ExecutionException ex) {
            // A restored connection still returns false without retrying. Only a failed recovery
            // becomes an AppException.
            if(!handleExecutionFailure(ex)) {
                throw new AppException(literal("Msg|RemoteCommandFailed"));
            }
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Returns if a file or directory exists at the given path.
     * @param path String
     * @return {@code true} if the file at the path exists, or {@code false} otherwise.
     * @throws AppException if an exception occurred performing the task on the server.
     */
    public boolean exists(final String path) throws AppException {
        if(!ensureConnected()) {
            throw new AppException(literal("Msg|RemoteCommandFailed"));
        }
        final ExistsTask task = new ExistsTask(connection, path);
        task.execute();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return (Boolean)task.get();
        }
        catch(final ExecutionException ex) {
            if(!handleExecutionFailure(ex)) {
                throw new AppException(literal("Msg|RemoteCommandFailed"));
            }
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Returns the home path of the server.
     * @return String
     */
    public String getHomePath() {
        if(!ensureConnected()) {
            return null;
        }
        final HomePathTask task = new HomePathTask(connection);
        task.execute();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return (String)task.get();
        }
        catch(final ExecutionException ex) {
            // A failure yields null, whether the connection was restored or not.
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return null;
    }

    /**
     * Deletes the file at the path with the given name.
     * @param path String
     * @return {@code true} if the file was deleted successfully, or {@code false} otherwise.
     */
    public boolean deleteFile(final String path) {
        if(!ensureConnected()) {
            return false;
        }
        final DeleteFileTask task = new DeleteFileTask(connection, path);
        task.execute();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return (Boolean)task.get();
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Returns a list of files of the server folder with the given path.
     * @param path String
     * @return List of RemoteFiles
     */
    public List<RemoteFile> listFiles(final String path) {
        if(logger.isDebugEnabled()) {
            logger.debug("List files of path: " + path);
        }
        if(!ensureConnected()) {
            return null;
        }
        // Set before the task runs so that a reconnect triggered by this listing stores the
        // requested folder in lastServerPath.
        serverPath = path;
        final ListFilesTask task = new ListFilesTask(connection, path);
        task.execute();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return (List<RemoteFile>)task.get();
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        // Any failure leaves no current folder, so disconnect() will not save one for this site.
        serverPath = null;
        if(logger.isDebugEnabled()) {
            logger.debug("Server path reset to null");
        }
        return null;
    }

    /**
     * Creates a directory on the server with the given path.
     * @param path String
     * @return {@code true} if the directory is created successfully, or {@code false} otherwise.
     * @throws AppException if an exception occurred performing the task on the server.
     */
    public boolean makeDirectory(final String path) throws AppException {
        if(!ensureConnected()) {
            throw new AppException(literal("Msg|RemoteCommandFailed"));
        }
        final MakeDirectoryTask task = new MakeDirectoryTask(connection, path);
        task.execute();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return (Boolean)task.get();
        }
        catch(final ExecutionException ex) {
            if(!handleExecutionFailure(ex)) {
                throw new AppException(literal("Msg|RemoteCommandFailed"));
            }
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Renames the file at the path with the given name.
     * @param remoteFile RemoteFile
     * @param newName String
     * @return {@code true} if the file is renamed successfully, or {@code false} otherwise.
     */
    public boolean renameFile(final RemoteFile remoteFile, final String newName) {
        if(!ensureConnected()) {
            return false;
        }
        final RenameTask task = new RenameTask(connection, remoteFile, newName);
        task.execute();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return (Boolean)task.get();
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Deletes the files at the paths in the given list of remote files.
     * @param files List of RemoteFiles
     * @return {@code true} if the files were deleted successfully, or {@code false} otherwise.
     */
    public boolean deleteFiles(final List<RemoteFile> files) {
        if(!ensureConnected()) {
            return false;
        }
        final DeleteFilesTask task = new DeleteFilesTask(connection, files);
        task.execute();
        progressDialog.setDialogTitle(null);
        progressDialog.setMessage(deletingFilesMessage);
        // The task's done() hides this dialog again, whether the task succeeded or threw.
        progressDialog.setVisible(true);
        try {
            // The result is ignored. Success means only that no exception was thrown.
            task.get();
            return true;
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Moves the files with the given paths to a directory with the given name.
     * @param files List of RemoteFiles
     * @param directoryName String
     * @param overwrite boolean
     * @return {@code true} if the files are moved successfully, or {@code false} otherwise.
     */
    public boolean moveFiles(final List<RemoteFile> files, final String directoryName, final boolean overwrite) {
        if(!ensureConnected()) {
            return false;
        }
        final MoveFilesTask task = new MoveFilesTask(connection, files, directoryName, overwrite);
        task.execute();
        // Uses only the wait cursor, not the progress dialog. The task's done() restores the
        // cursor.
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            task.get();
            return true;
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Uploads the files with the given paths to the server.
     * @param filePaths List with file paths
     * @param serverPath Server path
     * @return {@code true} if the files are uploaded successfully, or {@code false} otherwise.
     */
    public boolean uploadFiles(final List<File> filePaths, final String serverPath) {
        if(!ensureConnected()) {
            return false;
        }
        final UploadTask task = new UploadTask(connection, filePaths, serverPath);
        task.execute();
        progressDialog.setDialogTitle(uploadTitle);
        progressDialog.setMessage(transferringFilesMessage);
        progressDialog.setVisible(true);
        try {
            task.get();
            return true;
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Uploads the files at the paths relative to the given directory path with the given names to the given directory on the server.
     * @param localPath Path to local directory
     * @param remotePaths List with paths of files relative to the above path
     * @param serverPath Server path
     * @return {@code true} if all files were uploaded successfully, or {@code false} otherwise.
     */
    public boolean uploadFilesFromDirectory(final File localPath, final List<String> remotePaths, final String serverPath) {
        if(!ensureConnected()) {
            return false;
        }
        final UploadTask task = new UploadTask(connection, localPath, remotePaths, serverPath);
        task.execute();
        progressDialog.setDialogTitle(uploadTitle);
        progressDialog.setMessage(transferringFilesMessage);
        progressDialog.setVisible(true);
        try {
            task.get();
            return true;
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Downloads the files at the given paths to the given local directory.
     * @param filesToDownload List of RemoteFile instances of files to download
     * @param localDirectory Path to local directory
     * @return {@code true} if the files have been downloaded successfully, or {@code false} otherwise.
     */
    public boolean downloadFiles(final List<RemoteFile> filesToDownload, final File localDirectory) {
        if(!ensureConnected()) {
            return false;
        }
        final DownloadTask task = new DownloadTask(connection, filesToDownload, localDirectory);
        task.execute();
        progressDialog.setDialogTitle(downloadTitle);
        progressDialog.setMessage(transferringFilesMessage);
        progressDialog.setVisible(true);
        try {
            task.get();
            return true;
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Creates an archive with the files with the given pathNames within the given directory.
     * @param archiveName Archive name
     * @param pathNames List of paths of files to add to the archive
     * @param directory Directory path of the files to add
     * @return {@code true} if the archive has been created successfully, or {@code false} otherwise.
     */
    public boolean compressFiles(final String archiveName, final List<String> pathNames, final String directory) {
        if(!ensureConnected()) {
            return false;
        }
        final CompressTask task = new CompressTask(connection, archiveName, pathNames, directory);
        task.execute();
        progressDialog.setDialogTitle(null);
        progressDialog.setMessage(compressingFilesMessage);
        progressDialog.setVisible(true);
        try {
            final boolean result = (Boolean)task.get();
            // A false result is reported here; exceptions are reported by handleExecutionFailure
            // instead.
            if(!result) {
                showError(owner, literal("Msg|FailedToCompress"));
            }
            return result;
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Extracts the files of the archive with the given name.
     * @param remoteFile Path of file
     * @return {@code true} if all files were extracted successfully, or {@code false} otherwise.
     */
    public boolean extractFiles(final RemoteFile remoteFile) {
        if(!ensureConnected()) {
            return false;
        }
        final ExtractTask task = new ExtractTask(connection, remoteFile);
        task.execute();
        progressDialog.setDialogTitle(null);
        progressDialog.setMessage(extractingFilesMessage);
        progressDialog.setVisible(true);
        try {
            final boolean result = (Boolean)task.get();
            if(!result) {
                showError(owner, new MessageKey("Msg|FailedToExtractFiles", remoteFile));
            }
            return result;
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Executes a command at the server.<br>
     * @param command String
     * @return String (result of the command)
     */
    public String executeCommand(final String command) {
        if(!ensureConnected()) {
            return null;
        }
        final ExecuteCommandTask task = new ExecuteCommandTask(connection, command);
        task.execute();
        progressDialog.setDialogTitle(null);
        progressDialog.setMessage(executingCommandMessage);
        progressDialog.setVisible(true);
        try {
            return (String)task.get();
        }
        catch(final ExecutionException ex) {
            handleExecutionFailure(ex);
        }
        catch(final InterruptedException ex) {
            // ignore
        }
        return null;
    }

    /**
     * Checks if a link to the server has been established, and tries to establish a new link if necessary.
     * @return {@code true} if a link to the server has been established, or {@code false} otherwise.
     */
    private boolean ensureConnected() {
        // A missing connection returns false without asking. A connection whose link dropped
        // prompts the user through reconnect().
        if(logger.isDebugEnabled()) {
            logger.debug("Checking connection for: " + connection);
        }
        if(connection == null) {
            return false;
        }
        if(connection.isConnected()) {
            return true;
        }
        return reconnect();
    }

    /**
     * Handles an ExecutionException.<br>
     * If the exception indicates that the server connection has been lost the method will try to reconnect to the server.
     * Otherwise an error message will be shown.
     * @param exception ExecutionException
     * @return {@code true} if the connection was restored, or {@code false} otherwise.
     */
    private boolean handleExecutionFailure(final ExecutionException exception) {
        if(logger.isDebugEnabled()) {
            logger.debug("Handling exception: " + exception);
        }
        // Only a lost link leads to the reconnect question. Any other failure is shown to the user
        // and logged, and the caller gets false.
        if(isConnectionLost(exception.getCause())) {
            return reconnect();
        }
        else {
            showError(owner, literal("Msg|RemoteCommandFailed"));
            logger.error(Messages.getText("Msg|RemoteCommandFailed"), exception.getCause());
            return false;
        }
    }

    /**
     * Asks whether the connection to the server must be restored.<br>
     * If so, it restores the connection. Otherwise it disconnects.
     * @return {@code true} if the connection was restored, or {@code false} otherwise.
     */
    private boolean reconnect() {
        if(logger.isDebugEnabled()) {
            logger.debug("Reconnecting: " + connection);
        }
        // The user decides here: confirming replaces the connection, declining ends the session
        // through disconnect(), which saves serverPath to the settings.
        if(confirm(owner, new MessageKey("Question|ReconnectToClient", connection.getSettings()))) {
            // Read before the field is replaced, because the new connection is built from this
            // site.
            final Site site = connection.getSettings();
            // The current folder is kept in lastServerPath so determineServerStartPath can return
            // to it on the new connection.
            lastServerPath = serverPath;
            serverPath = null;
            progressDialog.removeTask(connection);
            connection.removeProgressListener(progressDialog.applyUpdate());
            connection.close();
            connection = connectionFactory.connect(new Site(site));
            // If the factory fails, the field stays null, so later calls see no connection and
            // return without asking again.
            if(connection == null) {
                post(new ConnectionStateChange(this, ConnectionState.DISCONNECTED));
                return false;
            }
            progressDialog.addTask(connection);
            connection.addProgressListener(progressDialog.applyUpdate());
            connection.addProgressListener(transferListener);
            post(new ConnectionStateChange(this, ConnectionState.RECONNECTED));
            return true;
        }
        else {
            disconnect();
            return false;
        }
    }

    /**
     * Returns if the given exception indicates that the server connection has been lost.
     * @param exception Throwable
     * @return {@code true} if the given exception indicates that the server connection has been lost, or {@code false} otherwise.
     */
    private static boolean isConnectionLost(final Throwable exception) {
        // Detection depends on the exact exception message text. A null cause fails every
        // instanceof check and counts as a failure to report, not a lost link.
        if(exception instanceof ConnectionException && "Connection reset".equals(exception.getMessage())) {
            return true;
        }
        if(exception instanceof SFTPException && "Connection reset".equals(exception.getMessage())) {
            return true;
        }
        return exception instanceof TransportException && "Broken transport; encountered EOF".equals(exception.getMessage());
    }

    /**
     * Each task keeps the connection it was created with, so replacing the outer field during a
     * reconnect does not change the connection a running task uses.
     */
    private final class IsDirectoryTask extends SwingWorker {

        private final RemoteConnection connection;
        private final String path;

        IsDirectoryTask(final RemoteConnection connection, final String path) {
            this.connection = connection;
            this.path = path;
        }

        protected Boolean perform() throws Exception {
            return connection.isDirectory(path);
        }

        @Override
        protected void done() {
            // Runs when the worker finishes, whether it succeeded or threw, so the cursor is
            // always restored.
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

    private final class ExistsTask extends SwingWorker {

        private final RemoteConnection connection;
        private final String path;

        ExistsTask(final RemoteConnection connection, final String path) {
            this.connection = connection;
            this.path = path;
        }

        @Override
        protected void done() {
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        protected Object doInBackground() throws Exception {
            return connection.exists(path);
        }

    }

    private final class HomePathTask extends SwingWorker {

        private final RemoteConnection connection;

        HomePathTask(final RemoteConnection connection) {
            this.connection = connection;
        }

        protected String perform() throws Exception {
            return connection.getCurrentDirectory();
        }

        @Override
        protected void done() {
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

    private final class DeleteFileTask extends SwingWorker {

        private final RemoteConnection connection;
        private final String path;

        DeleteFileTask(final RemoteConnection connection, final String path) {
            this.connection = connection;
            this.path = path;
        }

        protected Boolean perform() throws Exception {
            return connection.deleteFile(path);
        }

        @Override
        protected void done() {
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

    private final class ListFilesTask extends SwingWorker {

        private final RemoteConnection connection;
        private final String path;

        ListFilesTask(final RemoteConnection connection, final String path) {
            this.connection = connection;
            this.path = path;
        }

        protected List<RemoteFile> perform() throws Exception {
            return connection.list(path);
        }

        @Override
        protected void done() {
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

    private final class MakeDirectoryTask extends SwingWorker {

        private final RemoteConnection connection;
        private final String path;

        MakeDirectoryTask(final RemoteConnection connection, final String path) {
            this.connection = connection;
            this.path = path;
        }

        protected Boolean perform() throws Exception {
            return connection.createDirectory(path);
        }

        @Override
        protected void done() {
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

    private final class RenameTask extends SwingWorker {

        private final RemoteConnection connection;
        private final RemoteFile file;
        private final String newName;

        RenameTask(final RemoteConnection connection, final RemoteFile file, final String newName) {
            this.connection = connection;
            this.file = file;
            this.newName = newName;
        }

        protected Boolean perform() throws Exception {
            return connection.rename(file, newName);
        }

        @Override
        protected void done() {
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

    private final class DeleteFilesTask extends SwingWorker<Object, Object> {

        private final RemoteConnection connection;
        private final List<RemoteFile> files;

        DeleteFilesTask(final RemoteConnection connection, final List<RemoteFile> files) {
            this.connection = connection;
            this.files = files;
        }

        @Override
        protected Object doInBackground() throws Exception {
            connection.deleteFiles(files);
            return null;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }

    private final class MoveFilesTask extends SwingWorker<Object, Object> {

        private final RemoteConnection connection;
        private final List<RemoteFile> files;
        private final String directory;
        private final boolean replace;

        MoveFilesTask(final RemoteConnection connection, final List<RemoteFile> files, final String directory, final boolean replace) {
            this.connection = connection;
            this.files = files;
            this.directory = directory;
            this.replace = replace;
        }

        @Override
        protected Object doInBackground() throws Exception {
            connection.moveFiles(files, directory, replace);
            return null;
        }

        @Override
        protected void done() {
            owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

    private final class UploadTask extends SwingWorker<Object, Object> {

        private final RemoteConnection connection;
        private List<File> localFiles;
        private File localDirectory;
        private List<String> names;
        private final String remoteDirectory;

        UploadTask(
                final RemoteConnection connection,
                final List<File> localFiles,
                final String remoteDirectory) {
            this.connection = connection;
            this.localFiles = localFiles;
            this.remoteDirectory = remoteDirectory;
        }

        UploadTask(
                final RemoteConnection connection,
                final File localDirectory,
                final List<String> names,
                final String remoteDirectory) {
            this.connection = connection;
            this.localDirectory = localDirectory;
            this.names = names;
            this.remoteDirectory = remoteDirectory;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // Exactly one constructor was used: localFiles is set for a plain file list, otherwise
            // a directory plus relative names.
            if(localFiles != null) {
                connection.upload(localFiles, remoteDirectory);
            }
            else {
                connection.uploadFilesInBaseDirectory(localDirectory, names, remoteDirectory);
            }
            return null;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }

    private final class DownloadTask extends SwingWorker<Object, Object> {

        private final RemoteConnection connection;
        private final List<RemoteFile> files;
        private final File target;

        DownloadTask(final RemoteConnection connection, final List<RemoteFile> files, final File target) {
            this.connection = connection;
            this.files = files;
            this.target = target;
        }

        @Override
        protected Object doInBackground() throws Exception {
            connection.downloadFiles(files, target);
            return null;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }

    private final class CompressTask extends SwingWorker {

        private final RemoteConnection connection;
        private final String archiveName;
        private final List<String> names;
        private final String directory;

        CompressTask(
                final RemoteConnection connection,
                final String archiveName,
                final List<String> names,
                final String directory) {
            this.connection = connection;
            this.archiveName = archiveName;
            this.names = names;
            this.directory = directory;
        }

        protected Boolean perform() throws Exception {
            return connection.compressFiles(directory, names, archiveName);
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

    private final class ExtractTask extends SwingWorker {

        private final RemoteConnection connection;
        private final RemoteFile file;

        ExtractTask(final RemoteConnection connection, final RemoteFile file) {
            this.connection = connection;
            this.file = file;
        }

        protected Boolean perform() throws Exception {
            return connection.extractFiles(file);
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

    private final class ExecuteCommandTask extends SwingWorker {

        private final RemoteConnection connection;
        private final String command;

        ExecuteCommandTask(final RemoteConnection connection, final String command) {
            this.connection = connection;
            this.command = command;
        }

        protected String perform() throws Exception {
            return connection.executeCommand(command);
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return perform();
        }

    }

}
