/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPClientConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FTP protocol client: one command per method. A negative reply throws an FTPException with
 * the reply text.
 */
public class FTPClient {

    private static final Logger LOG = LoggerFactory.getLogger(FTPClient.class);

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private final UnixFileParser parser = new UnixFileParser();

    public FTPClient() {
        ftp.addProtocolCommandListener(new FTPControlSocket());
        final FTPClientConfig config = new FTPClientConfig();
        config.setUnparseableEntries(true);
        ftp.configure(config);
    }

    void setControlEncoding(final String encoding) {
        ftp.setControlEncoding(encoding);
    }

    void setParserLocales(final Locale[] locales) {
        parser.setLocales(locales);
    }

    void connect(final String host, final int port) throws IOException, FTPException {
        ftp.connect(host, port);
        check(org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.getReplyCode()));
    }

    void login(final String user, final String password) throws IOException, FTPException {
        check(ftp.login(user, password));
    }

    void setConnectMode(final FTPConnectMode mode) {
        if (mode == FTPConnectMode.PASV) {
            ftp.enterLocalPassiveMode();
        } else {
            ftp.enterLocalActiveMode();
        }
    }

    void setType(final FTPTransferType type) throws IOException, FTPException {
        check(ftp.setFileType(type.getFileType()));
    }

    public boolean connected() {
        return ftp.isConnected();
    }

    public void quit() throws IOException {
        try {
            if (ftp.isConnected()) {
                ftp.logout();
            }
        } finally {
            if (ftp.isConnected()) {
                ftp.disconnect();
            }
        }
    }

    public FTPReply getLastValidReply() {
        return new FTPReply(String.valueOf(ftp.getReplyCode()), replyText());
    }

    /**
     * The lines of the FEAT reply between its first and last line, trimmed.
     */
    public String[] features() throws IOException, FTPException {
        check(ftp.features());
        final String[] lines = ftp.getReplyStrings();
        final List<String> features = new ArrayList<>();
        for (int i = 1; i < lines.length - 1; i++) {
            features.add(lines[i].trim());
        }
        return features.toArray(new String[0]);
    }

    /**
     * The details of one file by MLST, or, on a server without it, its modification time by MDTM.
     */
    public FTPFile fileDetails(final String path) throws IOException, FTPException {
        final org.apache.commons.net.ftp.FTPFile file = ftp.mlistFile(path);
        if (file != null) {
            final FTPFile details = FTPFile.of(file);
            details.setPath(path);
            return details;
        }
        final String time = ftp.getModificationTime(path);
        check(time != null);
        final FTPFile details = new FTPFile(null, new File(path).getName(), false, false, -1,
                null, null, null, parseTime(time.substring(time.indexOf(' ') + 1).trim()));
        details.setPath(path);
        return details;
    }

    public void keepAlive() throws IOException, FTPException {
        check(ftp.sendNoOp());
    }

    public void chdir(final String path) throws IOException, FTPException {
        check(ftp.changeWorkingDirectory(path));
    }

    public String pwd() throws IOException, FTPException {
        final String path = ftp.printWorkingDirectory();
        check(path != null);
        return path;
    }

    public void mkdir(final String path) throws IOException, FTPException {
        check(ftp.makeDirectory(path));
    }

    public void rmdir(final String path) throws IOException, FTPException {
        check(ftp.removeDirectory(path));
    }

    public void delete(final String path) throws IOException, FTPException {
        check(ftp.deleteFile(path));
    }

    public void rename(final String from, final String to) throws IOException, FTPException {
        check(ftp.rename(from, to));
    }

    /**
     * True when the server knows a file of that name (SIZE).
     */
    boolean existsFile(final String path) throws IOException {
        return ftp.sendCommand("SIZE", path) == org.apache.commons.net.ftp.FTPReply.FILE_STATUS;
    }

    /**
     * True when the directory can be entered; the working directory is kept.
     */
    boolean existsDirectory(final String path) throws IOException, FTPException {
        final String current = pwd();
        if (ftp.changeWorkingDirectory(path)) {
            chdir(current);
            return true;
        }
        return false;
    }

    public void put(final String localPath, final String remotePath) throws IOException, FTPException {
        try (InputStream in = new FileInputStream(localPath)) {
            check(ftp.storeFile(remotePath, in));
        }
    }

    public void get(final String localPath, final String remotePath) throws IOException, FTPException {
        boolean done;
        try (OutputStream out = new FileOutputStream(localPath)) {
            done = ftp.retrieveFile(remotePath, out);
        }
        if (!done) {
            new File(localPath).delete();
        }
        check(done);
    }

    /**
     * Sets the modification time (MFMT), in UTC.
     */
    public void setModTime(final String path, final Date time) throws IOException, FTPException {
        check(ftp.setModificationTime(path, utcTimeFormat().format(time)));
    }

    /**
     * Lists the directory (LIST); each entry's path is the directory plus its name. Entries
     * Commons Net cannot read (month names of another language) go to the UNIX parser with the
     * parser locales; lines that are no entry, "total 12" for example, are left out.
     */
    public FTPFile[] dirDetails(final String path) throws IOException, FTPException {
        final org.apache.commons.net.ftp.FTPFile[] entries = ftp.listFiles(path);
        check(org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(ftp.getReplyCode()));
        final List<FTPFile> files = new ArrayList<>();
        for (final org.apache.commons.net.ftp.FTPFile entry: entries) {
            if (entry == null) {
                continue;
            }
            final FTPFile file = entry.isValid() ? FTPFile.of(entry) : parser.parse(entry.getRawListing());
            if (file != null) {
                file.setPath((path.endsWith("/") ? path : path + "/") + file.getName());
                files.add(file);
            }
        }
        return files.toArray(new FTPFile[0]);
    }

    private static Date parseTime(final String time) throws FTPException {
        try {
            return utcTimeFormat().parse(time.length() > 14 ? time.substring(0, 14) : time);
        } catch (final java.text.ParseException e) {
            throw new FTPException("Bad time: " + time);
        }
    }

    /**
     * The time format of MDTM and MFMT, "yyyyMMddHHmmss" in UTC.
     */
    private static SimpleDateFormat utcTimeFormat() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private void check(final boolean ok) throws FTPException {
        if (!ok) {
            LOG.debug("Negative reply {}", ftp.getReplyString());
            throw new FTPException(replyText(), ftp.getReplyCode());
        }
    }

    /**
     * The text of the last reply line without its code, for example "Login incorrect.".
     */
    private String replyText() {
        final String[] lines = ftp.getReplyStrings();
        if (lines == null || lines.length == 0) {
            return "";
        }
        final String last = lines[lines.length - 1];
        return last.length() > 4 ? last.substring(4).trim() : "";
    }

}
