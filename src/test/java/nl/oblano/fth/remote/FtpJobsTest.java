package nl.oblano.fth.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.enterprisedt.net.ftp.FTPException;

import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.Site;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Log in and transfer over FTP (the edtFTPj stand-in on Commons Net) against Apache FtpServer on
 * loopback, through the program's RemoteConnection.
 */
class FtpJobsTest {

    @TempDir
    static Path root;

    private static FtpServer server;
    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        final FtpServerFactory factory = new FtpServerFactory();
        final ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        final BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(root.toString());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static Site site(final String password) {
        final Site site = new Site(1, "Local FTP", "localhost", Protocol.FTP);
        site.setPort(port);
        site.setUser("user");
        site.setPassword(password.toCharArray());
        return site;
    }

    private static RemoteFile find(final List<RemoteFile> files, final String name) {
        return files.stream().filter(f -> f.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void ftpTransferJobs() throws Exception {
        final Path local = Files.createDirectories(root.getParent().resolve(root.getFileName() + "-local/site/sub"));
        Files.writeString(local.resolve("b.txt"), "world");
        Files.writeString(local.getParent().resolve("a.txt"), "hello");
        final RemoteConnection connection = new RemoteConnection(site("secret"));
        try {
            assertEquals("/", connection.getCurrentDirectory());

            connection.upload(List.of(local.getParent().toFile()), "/");

            assertEquals("world", Files.readString(root.resolve("site/sub/b.txt")));
            final List<RemoteFile> listed = connection.list("/site");
            assertTrue(find(listed, "sub").isDirectory());
            assertEquals(5, find(listed, "a.txt").getSize());
            assertEquals("/site/a.txt", find(listed, "a.txt").getPath());
            assertTrue(connection.createDirectory("/new"));
            assertTrue(connection.rename(find(listed, "a.txt"), "/site/c.txt"));

            final File target = Files.createDirectories(root.getParent().resolve(root.getFileName() + "-dl")).toFile();
            connection.downloadFiles(List.of(find(connection.list("/"), "site")), target);
            assertEquals("hello", Files.readString(target.toPath().resolve("site/c.txt")));
            assertEquals("world", Files.readString(target.toPath().resolve("site/sub/b.txt")));

            // Apache FtpServer refuses to remove the working directory, which deleting a folder
            // lists first; vsftpd allows it. So only a file is deleted here.
            connection.deleteFiles(List.of(find(connection.list("/site"), "c.txt")));
            assertEquals(List.of("sub"), connection.list("/site").stream().map(RemoteFile::getName).toList());
        } finally {
            connection.close();
        }
    }

    @Test
    void wrongPasswordFails() {
        assertThrows(FTPException.class, () -> new RemoteConnection(site("wrong")));
    }

}
