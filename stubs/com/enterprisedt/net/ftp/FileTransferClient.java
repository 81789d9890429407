/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

import java.io.IOException;
import java.util.Date;

/**
 * The high-level FTP client: set host, port, user, password and settings, then connect. Paths
 * may be relative to the remote working directory.
 */
public class FileTransferClient {

    private final FTPClient client = new FTPClient();
    private final AdvancedGeneralSettings generalSettings = new AdvancedGeneralSettings();
    private final AdvancedFTPSettings ftpSettings = new AdvancedFTPSettings();

    private String remoteHost;
    private int remotePort = 21;
    private String userName;
    private String password;
    private FTPTransferType contentType = FTPTransferType.BINARY;
    /**
     * The reply that refused the login, kept after the disconnect that followed it.
     */
    private FTPReply lastReply;

    protected FTPClient getClient() {
        return client;
    }

    public void setRemoteHost(final String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setRemotePort(final int remotePort) {
        this.remotePort = remotePort;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setContentType(final FTPTransferType contentType) {
        this.contentType = contentType;
    }

    public AdvancedGeneralSettings getAdvancedSettings() {
        return generalSettings;
    }

    public AdvancedFTPSettings getAdvancedFTPSettings() {
        return ftpSettings;
    }

    /**
     * Connects, logs in and sets the connect mode and transfer type. A refused login throws an
     * FTPException with the server's reply text, after which the client is disconnected.
     */
    public void connect() throws IOException, FTPException {
        client.setControlEncoding(generalSettings.getControlEncoding());
        client.setParserLocales(ftpSettings.getParserLocales());
        client.connect(remoteHost, remotePort);
        try {
            client.login(userName, password);
            client.setConnectMode(ftpSettings.getConnectMode());
            client.setType(contentType);
        } catch (final FTPException e) {
            final FTPReply reply = client.getLastValidReply();
            disconnectQuietly();
            lastReply = reply;
            throw e;
        }
    }

    public boolean isConnected() {
        return client.connected();
    }

    public void disconnect() throws IOException, FTPException {
        client.quit();
    }

    public FTPReply getLastReply() {
        if (!client.connected() && lastReply != null) {
            return lastReply;
        }
        return client.getLastValidReply();
    }

    public boolean existsDirectory(final String path) throws IOException, FTPException {
        return client.existsDirectory(path);
    }

    public boolean existsFile(final String path) throws IOException, FTPException {
        return client.existsFile(path);
    }

    public String getRemoteDirectory() throws IOException, FTPException {
        return client.pwd();
    }

    public void changeDirectory(final String path) throws IOException, FTPException {
        client.chdir(path);
    }

    public void createDirectory(final String path) throws IOException, FTPException {
        client.mkdir(path);
    }

    public void rename(final String from, final String to) throws IOException, FTPException {
        client.rename(from, to);
    }

    public void deleteFile(final String path) throws IOException, FTPException {
        client.delete(path);
    }

    public void deleteDirectory(final String path) throws IOException, FTPException {
        client.rmdir(path);
    }

    /**
     * Returns the remote name the file was stored under.
     */
    public String uploadFile(final String localPath, final String remotePath) throws IOException, FTPException {
        client.put(localPath, remotePath);
        return remotePath;
    }

    public void downloadFile(final String localPath, final String remotePath) throws IOException, FTPException {
        client.get(localPath, remotePath);
    }

    public void setModifiedTime(final String remotePath, final Date time) throws IOException, FTPException {
        client.setModTime(remotePath, time);
    }

    /**
     * Lists the remote working directory.
     */
    public FTPFile[] directoryList() throws IOException, FTPException {
        return client.dirDetails(client.pwd());
    }

    private void disconnectQuietly() {
        try {
            client.quit();
        } catch (final IOException ignore) {
            // the login failure is reported instead
        }
    }

}
