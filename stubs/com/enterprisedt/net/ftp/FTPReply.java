/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

/**
 * A server reply: the three-digit code and its text.
 */
public class FTPReply {

    private final String replyCode;
    private final String replyText;

    public FTPReply(final String replyCode, final String replyText) {
        this.replyCode = replyCode;
        this.replyText = replyText;
    }

    public String getReplyCode() {
        return replyCode;
    }

    public String getReplyText() {
        return replyText;
    }

    @Override
    public String toString() {
        return replyCode + " " + replyText;
    }

}
