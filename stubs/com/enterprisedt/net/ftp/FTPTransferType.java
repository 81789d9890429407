/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

/**
 * Transfer type: byte for byte (BINARY) or line-end converting (ASCII).
 */
public final class FTPTransferType {

    public static final FTPTransferType ASCII = new FTPTransferType(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
    public static final FTPTransferType BINARY = new FTPTransferType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);

    private final int fileType;

    private FTPTransferType(final int fileType) {
        this.fileType = fileType;
    }

    int getFileType() {
        return fileType;
    }

}
