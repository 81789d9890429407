/*
 * Lists the transfer protocols with their default ports; SFTP and SCP share port 22.
 */
package nl.oblano.fth.data;

/**
 * Supported protocols.
 */
public enum Protocol {

    FTP(21), SFTP(22), SCP(22);

    private final int defaultPort;
    
    Protocol(final int defaultPort) {
        this.defaultPort = defaultPort;
    }
    
    public int getDefaultPort() {
        return this.defaultPort;
    }

}
