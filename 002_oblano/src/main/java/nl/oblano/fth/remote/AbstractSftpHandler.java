/*
 * Opens an authenticated, compressed SSH connection for a Site when the object is built and keeps
 * it as the one client that subclasses share. Subclasses reach it only through getClient, so any
 * use after the link drops fails with a ConnectionException. Setup checks the server key against
 * the known-hosts file, then logs in with a key file when the site has one and with the password
 * otherwise. The nested file type maps SFTP permission bits onto the owner-or-everyone flags a
 * local java.io.File supports.
 */
package nl.oblano.fth.remote;

import java.io.File;
import java.io.IOException;

import net.schmizz.keepalive.KeepAliveProvider;
import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.ConnectionException;

import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.xfer.FilePermission;
import net.schmizz.sshj.xfer.FileSystemFile;

import nl.oblano.messages.Messages;
import nl.oblano.util.CancelListener;
import nl.oblano.util.ProgressNotifier;
import nl.oblano.fth.data.Site;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for all SFTP handlers.
 */
public abstract class AbstractSftpHandler extends ProgressNotifier
        implements CancelListener, RemoteFileOperations {

    protected static final Logger logger = LoggerFactory.getLogger(AbstractSftpHandler.class);

    private final SSHClient client;

    public AbstractSftpHandler(final Site site) throws IOException {
        // The client is connected and logged in here, and any failure propagates out of the
        // constructor, so no instance exists without a session having been opened.
        this.client = createClient(site);
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public void disconnect() {
        // Errors while closing are swallowed so that disconnect can be called on a dropped or
        // half-closed session without throwing.
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (Exception ignore) {
            // ignore
        }
    }

    protected SSHClient getClient() throws ConnectionException {
        if (client.isConnected()) {
            return client;
        } else {
            throw new ConnectionException("Connection reset");
        }
    }

    /**
     * Creates an SSH client for the specified site.
     * @param site  the site for which the client is created
     * @return  the SSH client
     * @throws IOException  if any
     */
    protected static SSHClient createClient(final Site site) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("Creating SSH client " + site);
        }
        DefaultConfig config = new DefaultConfig();
        // Keep-alive packets stop an idle session, for example between transfers, from being
        // dropped by the server or the network.
        config.setKeepAliveProvider(KeepAliveProvider.KEEP_ALIVE);
        SSHClient client = new SSHClient(config);
        client.setRemoteCharset(site.getCharset());
        client.useCompression();
        try {
            // verify fingerprints against the known hosts
            client.loadKnownHosts();

            KeyProvider provider = null;
            if (site.getKeyFile() != null) {
                // When a key file is set, the site password is used as the passphrase of that key
                // rather than as a login password. The key is loaded before connecting, so a bad
                // key file fails before any socket is opened.
                provider = client.loadKeys(site.getKeyFile().getPath(), site.getPassword());
            }
            client.connect(site.getHost(), site.getPort());
            if (logger.isDebugEnabled()) {
                logger.debug("SSH client connected to server " + site.getHost());
            }
            // Only one method is tried: public key when a key was loaded, otherwise password, with
            // no fallback between them.
            if (provider != null) {
                client.authPublickey(site.getUser(), provider);
            } else {
                client.authPassword(site.getUser(), site.getPassword());
            }
            logger.info(Messages.getText("Info|LoggedInToServer",
                    site.getHost(), site.getName(), site.getPort(), site.getCharset()));
            logger.info(Messages.getText("Info|ServerCharacterSet", client.getRemoteCharset()));
            return client;
        } catch (IOException e) {
            logger.error(Messages.getText("Msg|FailedToCreateSshClient", site), e);
            // A session already opened before the failure, for example when authentication is
            // rejected after connect, is closed before the original exception is rethrown.
            if (client.isConnected()) {
                client.disconnect();
            }
            throw e;
        }
    }

    /**
     * A file that supports setting permissions.
     */
    protected static class PermissionedFile extends FileSystemFile {

        private final File file;

        public PermissionedFile(final File file) {
            super(file);
            this.file = file;
        }

        /**
         * java.io.File can only grant a flag to the owner or to everyone, so each flag is set for
         * the owner from its USR bit and made owner-only unless the group or others bit is
         * present. For mode 0644: readable by everyone because GRP_R is set, writable by the owner
         * only, and execute cleared for the owner.
         */
        @Override
        public void setPermissions(final int permissions) {
            file.setReadable(
                    FilePermission.USR_R.isIn(permissions),
                    !FilePermission.OTH_R.isIn(permissions)
                            && !FilePermission.GRP_R.isIn(permissions)
            );
            file.setWritable(
                    FilePermission.USR_W.isIn(permissions),
                    !FilePermission.OTH_W.isIn(permissions)
                            && !FilePermission.GRP_W.isIn(permissions)
            );
            file.setExecutable(
                    FilePermission.USR_X.isIn(permissions),
                    !FilePermission.OTH_X.isIn(permissions)
                            && !FilePermission.GRP_X.isIn(permissions)
            );
        }

    }

}
