/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

/**
 * An FTP error: a negative server reply, whose text is the message.
 */
public class FTPException extends Exception {

    private final int replyCode;

    public FTPException(final String message) {
        this(message, -1);
    }

    public FTPException(final String message, final int replyCode) {
        super(message);
        this.replyCode = replyCode;
    }

    public int getReplyCode() {
        return replyCode;
    }

}
