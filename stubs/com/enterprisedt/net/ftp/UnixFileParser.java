/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

import java.text.DateFormatSymbols;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses one line of a UNIX style listing ("ls -l"), trying the month names of each locale.
 */
public class UnixFileParser {

    private static final Logger LOG = LoggerFactory.getLogger(UnixFileParser.class);

    private Locale[] locales = {Locale.ENGLISH};

    public void setLocales(final Locale[] locales) {
        this.locales = locales;
    }

    /**
     * Returns null when the line is no entry in any of the locales (for example "total 12").
     */
    public FTPFile parse(final String line) {
        for (final Locale locale: locales) {
            final FTPClientConfig config = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
            config.setShortMonthNames(shortMonthNames(locale));
            final UnixFTPEntryParser parser = new UnixFTPEntryParser();
            parser.configure(config);
            final org.apache.commons.net.ftp.FTPFile file = parser.parseFTPEntry(line);
            if (file != null && file.isValid()) {
                return FTPFile.of(file);
            }
        }
        LOG.debug("Not parsed: {}", line);
        return null;
    }

    /**
     * The twelve short month names of the locale joined by '|', without trailing dots.
     */
    private static String shortMonthNames(final Locale locale) {
        final StringBuilder names = new StringBuilder();
        final String[] months = new DateFormatSymbols(locale).getShortMonths();
        for (int i = 0; i < 12; i++) {
            if (i > 0) {
                names.append('|');
            }
            names.append(months[i].replace(".", ""));
        }
        return names.toString();
    }

}
