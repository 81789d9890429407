/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the commands and replies on the control connection at debug level. Passwords are not
 * logged.
 */
public class FTPControlSocket implements ProtocolCommandListener {

    private static final Logger LOG = LoggerFactory.getLogger(FTPControlSocket.class);

    @Override
    public void protocolCommandSent(final ProtocolCommandEvent event) {
        if (LOG.isDebugEnabled()) {
            if ("PASS".equalsIgnoreCase(event.getCommand())) {
                LOG.debug("---> PASS ********");
            } else {
                LOG.debug("---> " + event.getMessage().trim());
            }
        }
    }

    @Override
    public void protocolReplyReceived(final ProtocolCommandEvent event) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("<--- " + event.getMessage().trim());
        }
    }

}
