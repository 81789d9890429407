/*
 * Holds one site's connection settings as mutable fields, with the protocol fixed when the object
 * is built. getPort falls back to the protocol's default port when no positive port is stored, and
 * getPassword hands out copies of the password array. The copy constructor duplicates the password
 * array and both File values, so a copy can be edited apart from its original. equals compares
 * every stored field.
 */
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

    private int id;
    private String name;
    private String host;
    private String user;
    /**
     * Final, so the protocol, and with it the fallback port, cannot change after construction;
     * switching protocol means building a new Site.
     */
    private final Protocol protocol;
    private int port;
    private Charset charset;
    private char[] password;
    private File keyFile;
    private File localStartFolder;
    private String remoteStartFolder;

    public Site(final int id, final String name, final String host, final Protocol protocol) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.protocol = protocol;
        // Only the charset gets a default (UTF-8). User, password, key file and both start folders
        // stay null, and the port stays 0, until they are set.
        this.charset = StandardCharsets.UTF_8;
    }

    /**
     * Copy constructor.
     */
    public Site(final Site other) {
        this.id = other.id;
        this.name = other.name;
        this.host = other.host;
        this.user = other.user;
        this.protocol = other.protocol;
        this.port = other.port;
        this.charset = other.charset;
        // The password array is duplicated rather than shared, so changing one site's array leaves
        // the other's unchanged; strings and the protocol are immutable and are simply shared.
        if(other.password != null) {
            this.password = Arrays.copyOf(other.password, other.password.length);
        }
        if(other.keyFile != null) {
            this.keyFile = new File(other.keyFile.getPath());
        }
        if(other.localStartFolder != null) {
            this.localStartFolder = new File(other.localStartFolder.getPath());
        }
        this.remoteStartFolder = other.remoteStartFolder;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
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

    public void setUser(final String user) {
        this.user = user;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public int getPort() {
        // Zero or negative means no port was chosen. A site with port 0 reports
        // protocol.getDefaultPort(), while a stored 2222 is returned unchanged.
        if(port > 0) {
            return port;
        } else {
            return protocol.getDefaultPort();
        }
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(final Charset charset) {
        this.charset = charset;
    }

    public char[] getPassword() {
        // Null means no password is stored; ConnectionFactory.connect uses that to decide whether
        // to prompt. Otherwise a copy is returned, so callers may clear or alter the array without
        // touching the stored one.
        if(password == null) {
            return null;
        } else {
            return Arrays.copyOf(password, password.length);
        }
    }

    public void setPassword(final char[] password) {
        this.password = password;
    }

    public File getKeyFile() {
        return keyFile;
    }

    public void setKeyFile(final File keyFile) {
        this.keyFile = keyFile;
    }

    public File getLocalStartFolder() {
        return localStartFolder;
    }

    public void setLocalStartFolder(final File localStartFolder) {
        this.localStartFolder = localStartFolder;
    }

    public String getRemoteStartFolder() {
        return remoteStartFolder;
    }

    public void setRemoteStartFolder(final String remoteStartFolder) {
        this.remoteStartFolder = remoteStartFolder;
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(obj instanceof Site) {
            Site settings = (Site) obj;
            if(id != settings.id) {
                return false;
            }
            if(!Equality.equal(name, settings.name)) {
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
            // Compares the stored port, not getPort(), so a site left at port 0 and one set
            // explicitly to the protocol's default port are not equal.
            if(port != settings.port) {
                return false;
            }
            if(!Equality.equal(charset, settings.charset)) {
                return false;
            }
            if(!Equality.equalChars(password, settings.password)) {
                return false;
            }
            if(!Equality.equal(keyFile, settings.keyFile)) {
                return false;
            }
            if(!Equality.equal(localStartFolder, settings.localStartFolder)) {
                return false;
            }
            return Equality.equal(remoteStartFolder, settings.remoteStartFolder);
        }
        return false;
    }

    @Override
    public String toString() {
        // Only the name is shown, as in the site lists; user and credentials are left out.
        return name;
    }

}
