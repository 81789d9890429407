package nl.oblano.fth.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.TimeZone;

import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPFileFactory;

import nl.oblano.fth.data.RemoteFileRecord;

import org.junit.jupiter.api.Test;

/**
 * The two listing parsers: "ls -al --time-style=full-iso" lines (SCP) and FTP LIST lines.
 */
class ListingParsersTest {

    @Test
    void lsLinesGiveTypeSizeTimeAndLinkName() throws Exception {
        final RemoteListingParser parser = new RemoteListingParser();
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));

        final RemoteFileRecord file = parser.parseListingLine(
                "-rw-r--r-- 1 alice users 6541 2024-04-02 12:08:05.123456789 +0000 Gendex list.txt");
        final RemoteFileRecord link = parser.parseListingLine(
                "lrwxrwxrwx 1 alice users 8 2024-04-02 12:08:05.000000000 +0000 lib -> /usr/lib");

        assertEquals("Gendex list.txt", file.getName());
        assertTrue(file.isFile());
        assertEquals(6541, file.getSize());
        assertEquals("rw-r--r--", file.getPermissions());
        assertEquals(1712059685000L, file.getLastModifiedTime());
        assertEquals("lib", link.getName());
        assertTrue(link.isLink());
        assertNull(parser.parseListingLine("total 12"));
        assertNull(parser.parseListingLine("drwxr-xr-x 2 alice users 4096 2024-04-02 12:08:05.0 +0000 .."));
    }

    @Test
    void lsTimeTakesTheOffsetOfItsLine() throws Exception {
        final RemoteListingParser parser = new RemoteListingParser();
        // the zone that a summer-time abbreviation such as CEST gives
        parser.setTimeZone(TimeZone.getTimeZone("CEST"));

        assertEquals(1719922085000L, parser.parseListingLine(
                "-rw-r--r-- 1 alice users 6541 2024-07-02 14:08:05.123456789 +0200 a.txt").getLastModifiedTime());
    }

    @Test
    void ftpListLinesInSeveralLanguages() throws Exception {
        final FTPFileFactory factory = new FTPFileFactory("UNIX");
        factory.setLocales(new Locale[] {Locale.ENGLISH, Locale.GERMAN});

        final FTPFile[] files = factory.parse(new String[] {
                "total 8",
                "drwxr-xr-x   2 ftp      ftp          4096 Mar 31 11:05 cgi-bin",
                "-rw-r--r--   1 ftp      ftp          2160 Dez 24  2023 index.html.#save#"});

        assertEquals(2, files.length);
        assertTrue(files[0].isDir());
        assertEquals("index.html.#save#", files[1].getName());
        assertEquals(2160, files[1].size());
        assertEquals("rw-r--r--", files[1].getPermissions());
    }

}
