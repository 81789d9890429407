/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parses listing lines for a server system type. Only "UNIX" listings are supported.
 */
public class FTPFileFactory {

    private final UnixFileParser parser;

    public FTPFileFactory(final String system) throws FTPException {
        if (!system.toUpperCase().startsWith("UNIX")) {
            throw new FTPException("Unsupported system: " + system);
        }
        parser = new UnixFileParser();
    }

    public void setLocales(final Locale[] locales) {
        parser.setLocales(locales);
    }

    /**
     * Lines that are no entry are skipped.
     */
    public FTPFile[] parse(final String[] lines) {
        final List<FTPFile> files = new ArrayList<>();
        for (final String line: lines) {
            final FTPFile file = parser.parse(line);
            if (file != null) {
                files.add(file);
            }
        }
        return files.toArray(new FTPFile[0]);
    }

}
