package nl.oblano.fth.data;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import nl.oblano.util.Equality;

/**
 * Stores the connection settings of a site.
 */
public class Site {

    private int timeout;
    private String host;
    private final String user;
    private final Protocol protocol;
    private int port;
    private Charset encoding;
    private String keyPassphrase;
    private char[] password;
    private File privateKeyFile;
    private File knownHostsFile;
    private String startDirectory;

    /**
     * The encoding defaults to UTF-8. The port stays 0, so getPort falls back to the protocol
     * default. The password starts as null, which makes ConnectionFactory prompt for it.
     */
    public Site(final int timeout, final String domain, final String user, final Protocol protocol) {
        this.timeout = timeout;
        this.host = domain;
        this.user = user;
        this.protocol = protocol;
        this.encoding = StandardCharsets.UTF_8;
    }

    /**
     * Copy constructor.
     */
    public Site(final Site other) {
        // The password array and File objects are copied, so changing the copy's password array
        // leaves the original untouched. Strings are shared because they are immutable.
        this.timeout = other.timeout;
        this.host = other.host;
        this.user = other.user;
        this.protocol = other.protocol;
        this.port = other.port;
        this.encoding = other.encoding;
        this.keyPassphrase = other.keyPassphrase;
        // A null password stays null in the copy, which keeps the password prompt in
        // ConnectionFactory.connect.
        if(other.password != null) {
            this.password = Arrays.copyOf(other.password, other.password.length);
        }
        if(other.privateKeyFile != null) {
            this.privateKeyFile = new File(other.privateKeyFile.getPath());
        }
        if(other.knownHostsFile != null) {
            this.knownHostsFile = new File(other.knownHostsFile.getPath());
        }
        this.startDirectory = other.startDirectory;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public String getUser() {
        return user;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public int getPort() {
        // Zero or a negative value means no port was set. Port 0 returns
        // protocol.getDefaultPort(), while port 2222 returns 2222.
        if(port > 0) {
            return port;
        } else {
            return protocol.getDefaultPort();
        }
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public Charset getEncoding() {
        return encoding;
    }

    public void setEncoding(final Charset encoding) {
        this.encoding = encoding;
    }

    public String getKeyPassphrase() {
        return keyPassphrase;
    }

    public void setKeyPassphrase(final String keyPassphrase) {
        this.keyPassphrase = keyPassphrase;
    }

    /**
     * Returns a copy, so a caller that clears or edits the returned array does not change the
     * stored password. Returns null when no password is set.
     */
    public char[] getPassword() {
        if(password == null) {
            return null;
        } else {
            return Arrays.copyOf(password, password.length);
        }
    }

    /**
     * Stores the given array itself without copying it. Later changes to that array by the caller
     * show through here.
     */
    public void setPassword(final char[] password) {
        this.password = password;
    }

    public File getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(final File privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public File getKnownHostsFile() {
        return knownHostsFile;
    }

    public void setKnownHostsFile(final File knownHostsFile) {
        this.knownHostsFile = knownHostsFile;
    }

    public String getStartDirectory() {
        return startDirectory;
    }

    public void setStartDirectory(final String startDirectory) {
        this.startDirectory = startDirectory;
    }

    /**
     * Compares the raw port field rather than getPort(), so port 0 and an explicitly set default
     * port are not equal. Passwords are compared by content.
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof Site) {
            Site settings = (Site) obj;
            if(timeout != settings.timeout) {
                return false;
            }
            if(!Equality.equal(host, settings.host)) {
                return false;
            }
            if(!Equality.equal(user, settings.user)) {
                return false;
            }
            if(protocol != settings.protocol) {
                return false;
            }
            if(port != settings.port) {
                return false;
            }
            if(!Equality.equal(encoding, settings.encoding)) {
                return false;
            }
            if(!Equality.equal(keyPassphrase, settings.keyPassphrase)) {
                return false;
            }
            if(!Equality.equalChars(password, settings.password)) {
                return false;
            }
            if(!Equality.equal(privateKeyFile, settings.privateKeyFile)) {
                return false;
            }
            if(!Equality.equal(knownHostsFile, settings.knownHostsFile)) {
                return false;
            }
            return Equality.equal(startDirectory, settings.startDirectory);
        }
        return false;
    }

    @Override
    public String toString() {
        // Only the host is shown; user and credentials are left out.
        return host;
    }

}
