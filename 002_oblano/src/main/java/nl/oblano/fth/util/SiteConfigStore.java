/*
 * Reads and writes the site configuration text file: a header line, a blank line, then one block
 * of KEY value lines per site, each block closed by a blank line. Passwords are stored encrypted;
 * a file with no header is read with the legacy encryptor and rewritten at once in the current
 * format. Saving goes through a temporary file and keeps the previous file as a backup.
 */
package nl.oblano.fth.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.fth.Formats;
import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.Site;
import nl.oblano.fth.data.SiteCollection;
import nl.oblano.io.FileUtils;
import nl.oblano.util.Encryptor;
import nl.oblano.util.TextUtils;

/**
 * Loads and saves the site configurations from and to file.
 */
public final class SiteConfigStore {

    /**
     * save writes this first; load switches to the current encryptor on any line starting with
     * VERSION.
     */
    private static final String VERSION = "VERSION 2.0";
    private static final String ID = "ID";
    private static final String NAME = "NAME";
    private static final String HOST = "HOST";
    private static final String PORT = "PORT";
    private static final String PROTOCOL = "PROTOCOL";
    private static final String CHARACTER_SET = "CHARACTER_SET";
    private static final String USER = "USER";
    private static final String PASSWORD = "PASSWORD";
    private static final String KEY_FILE = "KEY_FILE";
    private static final String LOCAL_START_FOLDER = "LOCAL_START_FOLDER";
    private static final String REMOTE_START_FOLDER = "REMOTE_START_FOLDER";
    /**
     * Only read, as another key for the remote start folder; save writes REMOTE_START_FOLDER
     * instead.
     */
    private static final String START_FOLDER = "START_FOLDER";

    /**
     * The current encryptor is used for every save and for blocks read after the header; the
     * legacy one only for blocks in a file without a header.
     */
    private final Encryptor encryptor;
    private final Encryptor legacyEncryptor;


    public SiteConfigStore() throws Exception {
        super();

        final char[] salt = new char[] {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '1'};
        final byte[] initVector = "96164772".getBytes();
        encryptor = new Encryptor(salt, initVector);

        final char[] legacySalt = new char[] {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '2'};
        final byte[] legacyInitVector = "86421357".getBytes();
        legacyEncryptor = new Encryptor(legacySalt, legacyInitVector);
    }


    public SiteCollection load() throws Exception {
        return load(FileTransferPaths.getSiteConfigFile());
    }


    public SiteCollection load(final File siteConfigFile) throws Exception {
        final SiteCollection sites = new SiteCollection();
        // A missing file gives an empty collection and nothing is written.
        if (!siteConfigFile.exists()) {
            return sites;
        }
        // The header line is never added to a block; each block is parsed with the encryptor in
        // force when its closing blank line is read.
        Encryptor currentEncryptor = legacyEncryptor;
        final List<String> lines = new ArrayList<>();
        for (final String line: Files.readAllLines(siteConfigFile.toPath())) {
            if (line.startsWith("VERSION")) {
                currentEncryptor = encryptor;
            } else if (line.isEmpty() && !lines.isEmpty()) {
                // A block ends at a blank line; save() always writes one after each site.
                sites.addSite(parseSite(lines, currentEncryptor));
                lines.clear();
            } else {
                // A blank line with no block open is kept as an empty entry, so runs of blank
                // lines do not produce empty sites; parseSite skips such entries.
                lines.add(line);
            }
        }
        // A last block without a blank line after it is still a site.
        if (lines.stream().anyMatch(l -> !l.isEmpty())) {
            sites.addSite(parseSite(lines, currentEncryptor));
        }
        // Resave data in new format, in the file that was read
        if (currentEncryptor == legacyEncryptor) {
            try {
                save(siteConfigFile, sites);
            } catch (final Exception ignored) {
            }
        }
        return sites;
    }


    public void save(final SiteCollection sites) throws Exception {
        save(FileTransferPaths.getSiteConfigFile(), sites);
    }


    /**
     * Passwords are encrypted with the current encryptor, matching the header written first, so
     * load reads them back with that same encryptor.
     */
    public void save(final File file, final SiteCollection sites) throws Exception {
        final List<String> lines = new ArrayList<>();
        lines.add(VERSION);
        lines.add("");
        for (final Site site: sites.getSites()) {
            lines.addAll(formatSite(site, encryptor));
            lines.add("");
        }
        writeAtomically(file, lines);
    }


    /**
     * Unknown keys are ignored and later lines override earlier ones. An unparsable ID or PORT
     * leaves -1 and an unknown charset name falls back to the default, but an unknown PROTOCOL
     * name makes Enum.valueOf throw and fails the whole load.
     */
    private static Site parseSite(final List<String> lines, final Encryptor enc) throws Exception {
        int id = -1;
        String name = null;
        String host = null;
        int port = -1;
        Protocol protocol = null;
        Charset charset = Formats.CHARSET;
        String user = null;
        String password = null;
        File keyFile = null;
        File localStartFolder = null;
        String remoteStartFolder = null;
        for (final String line: lines) {
            final String[] p = TextUtils.splitAnyLimit(line, " ", 2);
            // Lines without a value, including the empty entries load keeps, are skipped.
            if (p.length < 2) {
                continue;
            }
            final String key = p[0].trim();
            final String value = p[1].trim();
            switch (key) {
                case ID -> {
                    try {
                        id = Integer.parseInt(value);
                    } catch (final Exception ignored) {
                    }
                }
                case NAME -> name = value;
                case HOST -> host = value;
                case PORT -> {
                    try {
                        port = Integer.parseInt(value);
                    } catch (final Exception ignored) {
                    }
                }
                case PROTOCOL -> protocol = Enum.valueOf(Protocol.class, value);
                case CHARACTER_SET -> charset = parseCharset(value);
                case USER -> user = value;
                case PASSWORD -> password = value;
                case KEY_FILE -> keyFile = new File(value);
                case LOCAL_START_FOLDER -> localStartFolder = new File(value);
                case REMOTE_START_FOLDER, START_FOLDER -> remoteStartFolder = value;
            }
        }
        final Site site = new Site(id, name, host, protocol);
        site.setPort(port);
        site.setCharset(charset);
        site.setUser(user);
        if (password != null) {
            // The stored text is ciphertext; it is decrypted with the encryptor load chose for
            // this block.
            site.setPassword(enc.decrypt(password).toCharArray());
        }
        site.setKeyFile(keyFile);
        site.setLocalStartFolder(localStartFolder);
        site.setRemoteStartFolder(remoteStartFolder);

        if (FileTransferPaths.isDeveloper() && site.getPassword() != null) {
            System.out.println("Site " + name + " - password: " + String.valueOf(site.getPassword()));
        }

        return site;
    }


    private static List<String> formatSite(final Site site, final Encryptor enc) throws Exception {
        final List<String> lines = new ArrayList<>();
        lines.add(ID + " " + site.getId());
        lines.add(NAME + " " + site.getName());
        lines.add(HOST + " " + site.getHost());
        lines.add(PORT + " " + site.getPort());
        // The enum name is written so parseSite can read it back with Enum.valueOf.
        lines.add(PROTOCOL + " " + site.getProtocol().name());
        lines.add(CHARACTER_SET + " " + site.getCharset().name());
        lines.add(USER + " " + site.getUser());
        if (site.getPassword() != null) {
            lines.add(PASSWORD + " " + enc.encrypt(String.valueOf(site.getPassword())));
        }
        if (site.getKeyFile() != null) {
            lines.add(KEY_FILE + " " + FileUtils.normalizedPath(site.getKeyFile()));
        }
        if (site.getLocalStartFolder() != null) {
            lines.add(LOCAL_START_FOLDER + " " + FileUtils.normalizedPath(site.getLocalStartFolder()));
        }
        if (site.getRemoteStartFolder() != null) {
            lines.add(REMOTE_START_FOLDER + " " + site.getRemoteStartFolder());
        }
        return lines;
    }


    /**
     * Matches case-insensitively against the supported charsets, so "utf-8" finds UTF-8 if that
     * charset is listed; any other name gives Formats.CHARSET.
     */
    private static Charset parseCharset(final String name) {
        for (final Charset charset: Formats.CHARSETS) {
            if (charset.name().equalsIgnoreCase(name)) {
                return charset;
            }
        }
        return Formats.CHARSET;
    }


    /**
     * The new content goes to a .#new# file first, so a failed write leaves the old file
     * untouched. The old file then moves to .#save#, replacing any earlier backup, and the final
     * move needs no replace option because the target was just moved away.
     */
    private static void writeAtomically(final File file, final List<String> lines) throws IOException {
        final File tmp = new File(file.getPath() + ".#new#");
        Files.write(tmp.toPath(), lines);
        if (file.exists()) {
            final File backup = new File(file.getPath() + ".#save#");
            Files.move(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(tmp.toPath(), file.toPath());
    }

}
