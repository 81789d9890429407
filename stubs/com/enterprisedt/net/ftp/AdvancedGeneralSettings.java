/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

/**
 * General settings of a FileTransferClient, used when it connects.
 */
public class AdvancedGeneralSettings {

    private String controlEncoding = "UTF-8";

    public String getControlEncoding() {
        return controlEncoding;
    }

    public void setControlEncoding(final String controlEncoding) {
        this.controlEncoding = controlEncoding;
    }

}
