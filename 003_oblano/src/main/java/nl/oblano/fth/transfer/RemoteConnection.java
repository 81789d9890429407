/*
 * Runs remote file operations over one RemoteClient at a time, each on a SwingWorker whose result
 * the calling method waits for with get(), showing a wait cursor or the shared progress dialog
 * until the worker's done() undoes it. A failed operation goes through handleException, which
 * either offers to reconnect when the cause looks like a dropped connection or shows an error
 * dialog. The client, currentDirectory and previousDirectory fields are shared state: connect()
 * must succeed before any operation does anything, reconnect() carries the current directory into
 * previousDirectory, and disconnect() stores it in the window's history. Connection state changes
 * are announced as ConnectionEvents.
 */
package nl.oblano.fth.transfer;

import java.awt.Cursor;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import net.schmizz.sshj.connection.ConnectionException;
import net.schmizz.sshj.sftp.SFTPException;
import net.schmizz.sshj.transport.TransportException;

import nl.oblano.event.EventSupport;
import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.util.AppException;
import nl.oblano.fth.MainFrame;
import nl.oblano.fth.event.ConnectionEvent;
import nl.oblano.fth.data.FileLocation;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.RemoteSite;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a connection with a remote site.
 */
public final class RemoteConnection extends EventSupport {

    private static final Logger LOG = LoggerFactory.getLogger(RemoteConnection.class);

    /**
     * Title and message keys for the progress dialog; deleting, compressing, extracting and
     * executing set a null title and only show a message.
     */
    private static final TextItem TITLE_UPLOAD = TextKeys.keyOf("Title|Upload");
    private static final TextItem TITLE_DOWNLOAD = TextKeys.keyOf("Title|Download");
    private static final TextItem PROGRESS_DELETING = TextKeys.keyOf("Progress|DeletingFiles");
    private static final TextItem PROGRESS_TRANSFERRING = TextKeys.keyOf("Progress|TransferringFiles");
    private static final TextItem PROGRESS_COMPRESSING = TextKeys.keyOf("Progress|CompressingFiles");
    private static final TextItem PROGRESS_EXTRACTING = TextKeys.keyOf("Progress|ExtractingFiles");
    private static final TextItem PROGRESS_EXECUTING = TextKeys.keyOf("Progress|ExecutingCommand");

    /**
     * One dialog shared by every progress-based operation; it tracks whichever client is current
     * and is hidden by each of those workers' done().
     */
    private final ProgressDialog progressDialog;
    private final MainFrame window;
    private final ClientFactory clientFactory;

    /**
     * Null while not connected; connect(), reconnect() and disconnect() are the only places that
     * replace it.
     */
    private RemoteClient client;

    /**
     * The directory last asked to be listed; null until getCurrentDirectory() resolves one, and
     * reset to null on disconnect, on reconnect and on a failed listing.
     */
    private String currentDirectory;
    /**
     * Holds the directory in use when reconnect() replaced the client, so getCurrentDirectory()
     * can return there first; connect() clears it.
     */
    private String previousDirectory;

    /**
     * Starts with no client and announces the DISCONNECTED state straight away.
     */
    public RemoteConnection(final MainFrame window) {
        this.window = window;
        this.clientFactory = new ClientFactory(window);
        this.progressDialog = new ProgressDialog(window);
        this.fireEvent(new ConnectionEvent(this, ConnectionEvent.ConnectionState.DISCONNECTED));
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns false without changing anything when a client already exists or the factory yields
     * none; true means a new client is installed and CONNECTED was fired.
     */
    public boolean connect(final RemoteSite site) {
        if ( LOG.isDebugEnabled() ) {
            LOG.debug("Connecting site: " + site);
        }
        if ( this.client != null ) {
            return false;
        }
        // The factory receives a new RemoteSite built from the argument rather than the caller's
        // instance.
        this.client = this.clientFactory.create(new RemoteSite(site));
        if ( this.client == null ) {
            return false;
        }
        // Clears any directory remembered by an earlier reconnect so a fresh session does not
        // start in it.
        this.previousDirectory = null;
        // The dialog tracks the client and its refresh listener is attached, so transfer progress
        // from this client reaches the dialog.
        this.progressDialog.track(this.client);
        this.client.setListener(this.progressDialog.refresh());
        this.fireEvent(new ConnectionEvent(this, ConnectionEvent.ConnectionState.CONNECTED));
        return true;
    }

    /**
     * Does nothing when there is no client; otherwise remembers the directory, detaches the
     * dialog, closes the client and fires DISCONNECTED.
     */
    public void disconnect() {
        if ( LOG.isDebugEnabled() ) {
            LOG.debug("Disconnecting client: " + this.client);
        }
        if ( this.client != null ) {
            // Stores the directory under the site's id so getCurrentDirectory() in a later session
            // can retrieve it from the history.
            if ( this.currentDirectory != null ) {
                this.window.getHistory().store(
                        this.client.getSite().getId(), FileLocation.REMOTE, this.currentDirectory);
            }
            // The dialog is detached from the old client before that client is closed, mirroring
            // connect().
            this.progressDialog.untrack(this.client);
            this.client.removeListener(this.progressDialog.refresh());
            this.client.disconnect();
            this.client = null;
            this.currentDirectory = null;
            this.fireEvent(new ConnectionEvent(this, ConnectionEvent.ConnectionState.DISCONNECTED));
        }
    }

    /**
     * False both when there is no client and when the client reports itself disconnected; unlike
     * isConnectionAlive() it never prompts to reconnect.
     */
    public boolean isConnected() {
        return this.client != null && this.client.isConnected();
    }

    public RemoteClient getClient() {
        return this.client;
    }

    public RemoteSite getSite() {
        if ( this.client != null ) {
            return this.client.getSite();
        }
        return null;
    }

    /**
     * Resolves a directory once and caches it in currentDirectory, trying candidates in order: the
     * directory saved by reconnect, the site's default, the directory stored in history, then the
     * server's working directory. A candidate is accepted only when createDirectory() returns true
     * for it. Example: previousDirectory null, default directory rejected, history holds a path
     * that is accepted, so that path is cached and returned. The result can still be null when
     * getWorkingDirectory() yields null, and createDirectory() can throw AppException along the
     * way.
     */
    public String getCurrentDirectory() throws AppException {
        if ( this.currentDirectory == null ) {
            this.currentDirectory = this.previousDirectory;
            // Each step moves on when the previous candidate was null or createDirectory() refused
            // it.
            if ( this.currentDirectory == null || !this.createDirectory(this.currentDirectory) ) {
                this.currentDirectory = this.client.getSite().getDefaultDirectory();
            }
            if ( this.currentDirectory == null || !this.createDirectory(this.currentDirectory) ) {
                this.currentDirectory = this.window.getHistory().retrieve(
                        this.client.getSite().getId(), FileLocation.REMOTE);
            }
            if ( this.currentDirectory == null || !this.createDirectory(this.currentDirectory) ) {
                this.currentDirectory = this.getWorkingDirectory();
            }
        }
        return this.currentDirectory;
    }

    /**
     * Throws AppException when no live connection is available; returns the worker's result
     * otherwise.
     */
    public boolean createDirectory(final String path) throws AppException {
        if ( !this.isConnectionAlive() ) {
            throw new AppException(TextKeys.keyOf("Msg|RemoteCommandFailed"));
        }
        final CreateDirWorker worker = new CreateDirWorker(this.client, path);
        worker.execute();
        this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The client's result is returned as is; only failures lead to the catch blocks below.
            return worker.get();
        } catch ( final ExecutionException ex ) {
            // handleException returns true only after a successful reconnect, in which case false
            // is returned instead of throwing; any other failure has already shown an error dialog
            // and is then also raised as AppException.
            if ( !this.handleException(ex) ) {
                throw new AppException(TextKeys.keyOf("Msg|RemoteCommandFailed"));
            }
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Returns null when there is no live connection, on failure or on interruption, so callers
     * such as getCurrentDirectory() must allow null.
     */
    public String getWorkingDirectory() {
        if ( !this.isConnectionAlive() ) {
            return null;
        }
        final WorkingDirWorker worker = new WorkingDirWorker(this.client);
        worker.execute();
        this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return worker.get();
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return null;
    }

    /**
     * False means either the client refused the change or the operation failed; the two cases are
     * not told apart.
     */
    public boolean changeDirectory(final String path) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final ChangeDirWorker worker = new ChangeDirWorker(this.client, path);
        worker.execute();
        this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return worker.get();
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Returns the listing, or null when the connection is unavailable or the listing failed.
     */
    public List<RemoteFile> listFiles(final String path) {
        if ( !this.isConnectionAlive() ) {
            return null;
        }
        // Set before listing so that, if the listing fails with a lost connection, reconnect()
        // copies this path into previousDirectory and the next getCurrentDirectory() returns to
        // it.
        this.currentDirectory = path;
        final ListWorker worker = new ListWorker(this.client, path);
        worker.execute();
        this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return worker.get();
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        // Reached only on failure or interruption; clearing it makes the next
        // getCurrentDirectory() resolve a directory again.
        this.currentDirectory = null;
        return null;
    }

    /**
     * Same failure handling as createDirectory(): a reconnect after a lost connection yields
     * false, any other failure is raised as AppException.
     */
    public boolean deleteFile(final String path) throws AppException {
        if ( !this.isConnectionAlive() ) {
            throw new AppException(TextKeys.keyOf("Msg|RemoteCommandFailed"));
        }
        final DeleteFileWorker worker = new DeleteFileWorker(this.client, path);
        worker.execute();
        this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return worker.get();
        } catch ( final ExecutionException ex ) {
            if ( !this.handleException(ex) ) {
                throw new AppException(TextKeys.keyOf("Msg|RemoteCommandFailed"));
            }
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Returns the client's result; failures and interruptions yield false after handleException
     * has run.
     */
    public boolean renameFile(final RemoteFile file, final String newName) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final RenameWorker worker = new RenameWorker(this.client, file, newName);
        worker.execute();
        this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return worker.get();
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * True means the worker finished without an exception; the client call returns nothing that is
     * checked.
     */
    public boolean deleteFiles(final List<RemoteFile> files) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final DeleteFilesWorker worker = new DeleteFilesWorker(this.client, files);
        worker.execute();
        // The dialog is set up after execute() so the background deletion is already started;
        // DeleteFilesWorker.done() hides it again.
        this.progressDialog.setTitleText(null);
        this.progressDialog.setMessage(PROGRESS_DELETING);
        this.progressDialog.setVisible(true);
        try {
            worker.get();
            return true;
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Uses the wait cursor rather than the progress dialog; true only means no exception was
     * raised.
     */
    public boolean copyFiles(final List<RemoteFile> files, final String path, final boolean recursive) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final CopyWorker worker = new CopyWorker(this.client, files, path, recursive);
        worker.execute();
        this.window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            worker.get();
            return true;
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Uploads every local file into one remote directory; the dialog shows the upload title and is
     * hidden by UploadWorker.done().
     */
    public boolean uploadFiles(final List<File> localFiles, final String remoteDirectory) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final UploadWorker worker = new UploadWorker(this.client, localFiles, remoteDirectory);
        worker.execute();
        this.progressDialog.setTitleText(TITLE_UPLOAD);
        this.progressDialog.setMessage(PROGRESS_TRANSFERRING);
        this.progressDialog.setVisible(true);
        try {
            worker.get();
            return true;
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Uploads one local file to each of the given remote paths; UploadWorker picks this mode
     * because its localFiles field stays null.
     */
    public boolean uploadFiles(final File localFile, final List<String> remotePaths, final String remoteDirectory) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final UploadWorker worker = new UploadWorker(this.client, localFile, remotePaths, remoteDirectory);
        worker.execute();
        this.progressDialog.setTitleText(TITLE_UPLOAD);
        this.progressDialog.setMessage(PROGRESS_TRANSFERRING);
        this.progressDialog.setVisible(true);
        try {
            worker.get();
            return true;
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Downloads the given remote files to the local target; true means the transfer ended without
     * an exception.
     */
    public boolean downloadFiles(final List<RemoteFile> files, final File target) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final DownloadWorker worker = new DownloadWorker(this.client, files, target);
        worker.execute();
        this.progressDialog.setTitleText(TITLE_DOWNLOAD);
        this.progressDialog.setMessage(PROGRESS_TRANSFERRING);
        this.progressDialog.setVisible(true);
        try {
            worker.get();
            return true;
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * A false result from the client is reported with its own error dialog here, whereas an
     * exception is reported through handleException, so the user sees one message either way.
     */
    public boolean compressFiles(final String directory, final List<String> names, final String archiveName) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final CompressWorker worker = new CompressWorker(this.client, directory, names, archiveName);
        worker.execute();
        this.progressDialog.setTitleText(null);
        this.progressDialog.setMessage(PROGRESS_COMPRESSING);
        this.progressDialog.setVisible(true);
        try {
            final boolean success = worker.get();
            // A plain failure is not treated as a lost connection, so no reconnect is offered.
            if ( !success ) {
                Dialogs.showError(this.window, TextKeys.keyOf("Msg|FailedToCompress"));
            }
            return success;
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Like compressFiles(), a false result shows an error naming the archive file, and an
     * exception goes through handleException.
     */
    public boolean extractFiles(final RemoteFile file) {
        if ( !this.isConnectionAlive() ) {
            return false;
        }
        final ExtractWorker worker = new ExtractWorker(this.client, file);
        worker.execute();
        this.progressDialog.setTitleText(null);
        this.progressDialog.setMessage(PROGRESS_EXTRACTING);
        this.progressDialog.setVisible(true);
        try {
            final boolean success = worker.get();
            if ( !success ) {
                Dialogs.showError(this.window, new KeyedMessage("Msg|FailedToExtractFiles", file));
            }
            return success;
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return false;
    }

    /**
     * Returns the client's result for the command, or null when the connection is unavailable, the
     * command failed or the wait was interrupted.
     */
    public String executeCommand(final String command) {
        if ( !this.isConnectionAlive() ) {
            return null;
        }
        final ExecuteWorker worker = new ExecuteWorker(this.client, command);
        worker.execute();
        this.progressDialog.setTitleText(null);
        this.progressDialog.setMessage(PROGRESS_EXECUTING);
        this.progressDialog.setVisible(true);
        try {
            return worker.get();
        } catch ( final ExecutionException ex ) {
            this.handleException(ex);
        } catch ( final InterruptedException ignored ) {}
        return null;
    }

    /**
     * Without a client it reports false with no prompt; with a disconnected client it asks the
     * user through reconnect() and returns that outcome.
     */
    private boolean isConnectionAlive() {
        if ( LOG.isDebugEnabled() ) {
            LOG.debug("Checking connection for client: " + this.client);
        }
        if ( this.client == null ) {
            return false;
        }
        // Only a connected client skips the reconnect question.
        if ( this.client.isConnected() ) {
            return true;
        }
        return this.reconnect();
    }

    /**
     * Returns true only when the cause is recognised as a dropped connection and the user accepted
     * a reconnect that produced a client. A declined or failed reconnect returns false without an
     * error dialog; any other cause shows the generic error dialog and logs the cause.
     */
    private boolean handleException(final ExecutionException ex) {
        if ( LOG.isDebugEnabled() ) {
            LOG.debug("Handling exception: " + ex);
        }
        // The worker's own exception is the cause of the ExecutionException, so the cause is what
        // gets classified.
        if ( isConnectionLost(ex.getCause()) ) {
            return this.reconnect();
        }
        Dialogs.showError(this.window, TextKeys.keyOf("Msg|RemoteCommandFailed"));
        LOG.error(Messages.translate("Msg|RemoteCommandFailed"), ex.getCause());
        return false;
    }

    /**
     * Asks the user first. On yes, the old client is detached and closed, a new client is built
     * from a copy of the same site, and RECONNECTED or DISCONNECTED is fired depending on whether
     * the factory produced one. On no, disconnect() runs, which also stores the current directory
     * in history.
     */
    private boolean reconnect() {
        if ( LOG.isDebugEnabled() ) {
            LOG.debug("Reconnecting client: " + this.client);
        }
        if ( Dialogs.confirm(this.window, new KeyedMessage("Question|ReconnectToClient",
                                                           this.client.getSite())) ) {
            // Read before the client field is overwritten, since the old client is the only source
            // of the site.
            final RemoteSite site = this.client.getSite();
            // Carries the directory over for getCurrentDirectory() and forces it to be resolved
            // again on the new client.
            this.previousDirectory = this.currentDirectory;
            this.currentDirectory = null;
            this.progressDialog.untrack(this.client);
            this.client.removeListener(this.progressDialog.refresh());
            this.client.disconnect();
            this.client = this.clientFactory.create(new RemoteSite(site));
            // The client field stays null here, so later calls see no connection; unlike
            // disconnect(), this branch does not store the directory in history.
            if ( this.client == null ) {
                this.fireEvent(new ConnectionEvent(this, ConnectionEvent.ConnectionState.DISCONNECTED));
                return false;
            } else {
                this.progressDialog.track(this.client);
                this.client.setListener(this.progressDialog.refresh());
                this.fireEvent(new ConnectionEvent(this, ConnectionEvent.ConnectionState.RECONNECTED));
                return true;
            }
        }
        // Declining ends the session completely, including the DISCONNECTED event.
        this.disconnect();
        return false;
    }

    /**
     * Classifies a failure as a dropped connection by its exception type together with its exact
     * message. Example: a TransportException with message "Broken transport; encountered EOF"
     * counts as lost, while a ConnectionException with any message other than "Connection reset"
     * does not and is treated as an ordinary failure. A null cause matches none of the instanceof
     * checks and yields false.
     */
    private static boolean isConnectionLost(final Throwable ex) {
        if ( ex instanceof ConnectionException && ex.getMessage().equals(
                "Connection reset") ) {
            return true;
        } else if ( ex instanceof SFTPException && ex.getMessage().equals(
                "Connection reset") ) {
            return true;
        } else if ( ex instanceof TransportException && ex.getMessage().equals(
                "Broken transport; encountered EOF") ) {
            return true;
        }
        return false;
    }


    /**
     * Each worker keeps its own reference to the client it was given, so a reconnect that replaces
     * RemoteConnection.client does not change the client an already running worker uses.
     */
    private final class CreateDirWorker extends SwingWorker<Boolean, Object> {

        private final RemoteClient client;
        private final String path;

        CreateDirWorker(final RemoteClient client, final String path) {
            this.client = client;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return this.createDirectory();
        }

        protected Boolean createDirectory() throws Exception {
            return this.client.createDirectory(this.path);
        }

        /**
         * SwingWorker calls done() on the event dispatch thread after the work ends, including
         * when it threw, so the cursor set by the caller is always restored.
         */
        @Override
        protected void done() {
            RemoteConnection.this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }


    /**
     * Fetches the server's working directory in the background; done() restores the default
     * cursor.
     */
    private final class WorkingDirWorker extends SwingWorker<String, Object> {

        private final RemoteClient client;

        WorkingDirWorker(final RemoteClient client) {
            this.client = client;
        }

        @Override
        protected String doInBackground() throws Exception {
            return this.getWorkingDirectory();
        }

        protected String getWorkingDirectory() throws Exception {
            return this.client.getWorkingDirectory();
        }

        @Override
        protected void done() {
            RemoteConnection.this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }


    /**
     * Runs the client's change of directory in the background and returns its Boolean result to
     * changeDirectory().
     */
    private final class ChangeDirWorker extends SwingWorker<Boolean, Object> {

        private final RemoteClient client;
        private final String path;

        ChangeDirWorker(final RemoteClient client, final String path) {
            this.client = client;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return this.changeDirectory();
        }

        protected Boolean changeDirectory() throws Exception {
            return this.client.changeDirectory(this.path);
        }

        @Override
        protected void done() {
            RemoteConnection.this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }


    /**
     * Produces the listing for listFiles(); an exception from the client surfaces there as
     * ExecutionException.
     */
    private final class ListWorker extends SwingWorker<List<RemoteFile>, Object> {

        private final RemoteClient client;
        private final String path;

        ListWorker(final RemoteClient client, final String path) {
            this.client = client;
            this.path = path;
        }

        @Override
        protected List<RemoteFile> doInBackground() throws Exception {
            return this.listFiles();
        }

        protected List<RemoteFile> listFiles() throws Exception {
            return this.client.listFiles(this.path);
        }

        @Override
        protected void done() {
            RemoteConnection.this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }


    /**
     * Background deletion of one path; the result is the client's own Boolean.
     */
    private final class DeleteFileWorker extends SwingWorker<Boolean, Object> {

        private final RemoteClient client;
        private final String path;

        DeleteFileWorker(final RemoteClient client, final String path) {
            this.client = client;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return this.deleteFile();
        }

        protected Boolean deleteFile() throws Exception {
            return this.client.deleteFile(this.path);
        }

        @Override
        protected void done() {
            RemoteConnection.this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }


    /**
     * Renames the given file to the new name through the client and returns its result.
     */
    private final class RenameWorker extends SwingWorker<Boolean, Object> {

        private final RemoteClient client;
        private final RemoteFile file;
        private final String newName;

        RenameWorker(final RemoteClient client, final RemoteFile file, final String newName) {
            this.client = client;
            this.file = file;
            this.newName = newName;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return this.renameFile();
        }

        protected Boolean renameFile() throws Exception {
            return this.client.renameFile(this.file, this.newName);
        }

        @Override
        protected void done() {
            RemoteConnection.this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }


    /**
     * Deletes a batch and returns null, since the caller only checks whether an exception
     * occurred.
     */
    private final class DeleteFilesWorker extends SwingWorker<Object, Object> {

        private final RemoteClient client;
        private final List<RemoteFile> files;

        DeleteFilesWorker(final RemoteClient client, final List<RemoteFile> files) {
            this.client = client;
            this.files = files;
        }

        @Override
        protected Object doInBackground() throws Exception {
            this.client.deleteFiles(this.files);
            return null;
        }

        /**
         * Hides the dialog that deleteFiles() made visible, whether the deletion succeeded or
         * failed.
         */
        @Override
        protected void done() {
            RemoteConnection.this.progressDialog.setVisible(false);
        }

    }


    /**
     * Copies with the recursive flag passed through to the client; this worker pairs with the wait
     * cursor, not the dialog.
     */
    private final class CopyWorker extends SwingWorker<Object, Object> {

        private final RemoteClient client;
        private final List<RemoteFile> files;
        private final String path;
        private final boolean recursive;

        CopyWorker(final RemoteClient client, final List<RemoteFile> files, final String path, final boolean recursive) {
            this.client = client;
            this.files = files;
            this.path = path;
            this.recursive = recursive;
        }

        @Override
        protected Object doInBackground() throws Exception {
            this.client.copyFiles(this.files, this.path, this.recursive);
            return null;
        }

        @Override
        protected void done() {
            RemoteConnection.this.window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }


    /**
     * Serves both uploadFiles() overloads; the first constructor fills localFiles, the second
     * fills localFile and remotePaths, and the other fields stay null.
     */
    private final class UploadWorker extends SwingWorker<Object, Object> {

        private final RemoteClient client;
        private List<File> localFiles;
        private final String remoteDirectory;
        private File localFile;
        private List<String> remotePaths;

        UploadWorker(final RemoteClient client, final List<File> localFiles, final String remoteDirectory) {
            this.client = client;
            this.localFiles = localFiles;
            this.remoteDirectory = remoteDirectory;
        }

        UploadWorker(final RemoteClient client,
                     final File localFile,
                     final List<String> remotePaths,
                     final String remoteDirectory) {
            this.client = client;
            this.localFile = localFile;
            this.remotePaths = remotePaths;
            this.remoteDirectory = remoteDirectory;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // A non-null localFiles selects the batch mode; otherwise the
            // single-file-to-many-paths mode runs.
            if ( this.localFiles != null ) {
                this.client.uploadFiles(this.localFiles, this.remoteDirectory);
            } else {
                this.client.uploadFiles(this.localFile, this.remotePaths, this.remoteDirectory);
            }
            return null;
        }

        @Override
        protected void done() {
            RemoteConnection.this.progressDialog.setVisible(false);
        }

    }


    /**
     * Downloads into the target and returns null; done() hides the progress dialog.
     */
    private final class DownloadWorker extends SwingWorker<Object, Object> {

        private final RemoteClient client;
        private final List<RemoteFile> files;
        private final File target;

        DownloadWorker(final RemoteClient client, final List<RemoteFile> files, final File target) {
            this.client = client;
            this.files = files;
            this.target = target;
        }

        @Override
        protected Object doInBackground() throws Exception {
            this.client.downloadFiles(this.files, this.target);
            return null;
        }

        @Override
        protected void done() {
            RemoteConnection.this.progressDialog.setVisible(false);
        }

    }


    /**
     * Returns the client's Boolean so compressFiles() can show its own error when compression
     * reports false.
     */
    private final class CompressWorker extends SwingWorker<Boolean, Void> {

        private final RemoteClient client;
        private final String directory;
        private final List<String> names;
        private final String archiveName;

        CompressWorker(final RemoteClient client,
                       final String directory,
                       final List<String> names,
                       final String archiveName) {
            this.client = client;
            this.directory = directory;
            this.names = names;
            this.archiveName = archiveName;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return this.compressFiles();
        }

        protected Boolean compressFiles() throws Exception {
            return this.client.compressFiles(this.directory, this.names, this.archiveName);
        }

        @Override
        protected void done() {
            RemoteConnection.this.progressDialog.setVisible(false);
        }

    }


    /**
     * Returns the client's Boolean for extracting the archive, which extractFiles() turns into an
     * error dialog when false.
     */
    private final class ExtractWorker extends SwingWorker<Boolean, Void> {

        private final RemoteClient client;
        private final RemoteFile file;

        ExtractWorker(final RemoteClient client, final RemoteFile file) {
            this.client = client;
            this.file = file;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return this.extractFiles();
        }

        protected Boolean extractFiles() throws Exception {
            return this.client.extractFiles(this.file);
        }

        @Override
        protected void done() {
            RemoteConnection.this.progressDialog.setVisible(false);
        }

    }


    /**
     * Runs the command through the client and hands its String result back to executeCommand();
     * done() hides the dialog.
     */
    private final class ExecuteWorker extends SwingWorker<String, Void> {

        private final RemoteClient client;
        private final String command;

        ExecuteWorker(final RemoteClient client, final String command) {
            this.client = client;
            this.command = command;
        }

        @Override
        protected String doInBackground() throws Exception {
            return this.executeCommand();
        }

        protected String executeCommand() throws Exception {
            return this.client.executeCommand(this.command);
        }

        @Override
        protected void done() {
            RemoteConnection.this.progressDialog.setVisible(false);
        }

    }

}
