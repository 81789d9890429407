/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

/**
 * Data connection mode: the client opens the data connection (PASV) or the server does (ACTIVE).
 */
public final class FTPConnectMode {

    public static final FTPConnectMode ACTIVE = new FTPConnectMode();
    public static final FTPConnectMode PASV = new FTPConnectMode();

    private FTPConnectMode() {
    }

}
