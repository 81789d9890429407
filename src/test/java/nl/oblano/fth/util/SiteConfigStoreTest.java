package nl.oblano.fth.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.Site;
import nl.oblano.fth.data.SiteCollection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The site file: format, version 2.0 and legacy files, encrypted passwords.
 */
class SiteConfigStoreTest {

    @TempDir
    Path dir;

    @Test
    void savedSitesLoadBackWithEncryptedPassword() throws Exception {
        final Site site = new Site(3, "Home", "localhost", Protocol.SFTP);
        site.setPort(2222);
        site.setCharset(StandardCharsets.ISO_8859_1);
        site.setUser("alice");
        site.setPassword("s3cret pass".toCharArray());
        site.setKeyFile(new File("/keys/id_rsa"));
        site.setLocalStartFolder(new File("/home/alice/site"));
        site.setRemoteStartFolder("/www");
        final SiteCollection sites = new SiteCollection();
        sites.addSite(site);
        sites.addSite(new Site(4, "Other", "ftp.example.org", Protocol.FTP));
        final File file = dir.resolve("SiteConfiguration.fth").toFile();

        new SiteConfigStore().save(file, sites);

        final List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("VERSION 2.0", lines.get(0));
        assertTrue(lines.contains("PROTOCOL SFTP"));
        assertTrue(lines.contains("CHARACTER_SET ISO-8859-1"));
        final String password = lines.stream().filter(l -> l.startsWith("PASSWORD ")).findFirst().orElseThrow();
        assertFalse(password.contains("s3cret"));
        assertTrue(password.matches("PASSWORD [A-Za-z0-9+/=]+:[A-Za-z0-9+/=]+"));

        final List<Site> loaded = new SiteConfigStore().load(file).getSites();
        assertEquals(2, loaded.size());
        assertEquals(site, loaded.get(0));
        assertArrayEquals("s3cret pass".toCharArray(), loaded.get(0).getPassword());
        assertNull(loaded.get(1).getPassword());
        assertEquals(21, loaded.get(1).getPort());
    }

    @Test
    void legacyFileIsReadResavedAndTheLastBlockNeedsNoTrailingBlankLine() throws Exception {
        final File file = dir.resolve("old.fth").toFile();
        Files.write(file.toPath(), List.of(
                "ID 1", "NAME Old site", "HOST example.org", "PROTOCOL SCP", "START_FOLDER /srv", "UNKNOWN x", "",
                "ID 2", "NAME not closed", "PROTOCOL FTP"));

        final List<Site> loaded = new SiteConfigStore().load(file).getSites();

        assertEquals(2, loaded.size());
        assertEquals("not closed", loaded.get(1).getName());
        assertEquals("Old site", loaded.get(0).getName());
        assertEquals("/srv", loaded.get(0).getRemoteStartFolder());
        assertEquals(22, loaded.get(0).getPort());
        assertEquals(StandardCharsets.UTF_8, loaded.get(0).getCharset());
        // The legacy file is saved again at once, in the current format.
        assertEquals("VERSION 2.0", Files.readAllLines(file.toPath()).get(0));
        assertEquals(2, new SiteConfigStore().load(file).getSites().size());
    }

    @Test
    void unknownProtocolFailsTheLoad() throws Exception {
        final File file = dir.resolve("bad.fth").toFile();
        Files.write(file.toPath(), List.of("VERSION 2.0", "", "ID 1", "PROTOCOL FTPS", ""));
        assertThrows(IllegalArgumentException.class, () -> new SiteConfigStore().load(file));
    }

    @Test
    void importRenamesClashingSites() {
        final SiteCollection current = new SiteCollection();
        current.addSite(new Site(1, "Home", "a", Protocol.FTP));
        final SiteCollection backup = new SiteCollection();
        backup.addSite(new Site(1, "Home", "b", Protocol.FTP));
        backup.addSite(new Site(2, "Home", "c", Protocol.FTP));

        current.importSites(backup);

        final List<Site> sites = current.getSites();
        assertEquals(List.of("Home", "Home-1", "Home-2"), sites.stream().map(Site::getName).toList());
        assertEquals(List.of(1, 2, 3), sites.stream().map(Site::getId).toList());
        assertTrue(current.isModified());
    }

}
