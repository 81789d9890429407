/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

import java.util.Locale;

/**
 * FTP settings of a FileTransferClient, used when it connects.
 */
public class AdvancedFTPSettings {

    private FTPConnectMode connectMode = FTPConnectMode.PASV;
    private Locale[] parserLocales = {Locale.ENGLISH};

    public FTPConnectMode getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(final FTPConnectMode connectMode) {
        this.connectMode = connectMode;
    }

    public Locale[] getParserLocales() {
        return parserLocales;
    }

    public void setParserLocales(final Locale[] parserLocales) {
        this.parserLocales = parserLocales;
    }

}
