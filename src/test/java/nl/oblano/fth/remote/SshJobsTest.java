package nl.oblano.fth.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.Site;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Log in, transfer and commands over SFTP and SCP against an SSH server on loopback (MINA SSHD
 * with SFTP and a command shell that also runs the system's scp), through the program's
 * RemoteConnection.
 */
class SshJobsTest {

    @TempDir
    static Path dir;

    private static SshServer server;
    private static KeyPair userKey;

    @BeforeAll
    static void startServer() throws Exception {
        userKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("host.ser")));
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        server.setPublickeyAuthenticator((user, key, session) -> key.equals(userKey.getPublic()));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // Commands, scp among them, run in a POSIX shell, as on a real server.
        server.setCommandFactory((channel, command) ->
                new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        server.start();
        // The program checks host keys against ~/.ssh/known_hosts (user.home is the build's test home).
        final Path knownHosts = Path.of(System.getProperty("user.home"), ".ssh", "known_hosts");
        Files.createDirectories(knownHosts.getParent());
        final KeyPair hostKey = server.getKeyPairProvider().loadKeys(null).iterator().next();
        Files.writeString(knownHosts, "[localhost]:" + server.getPort() + " "
                + PublicKeyEntry.toString(hostKey.getPublic()) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop(true);
    }

    private static Site site(final Protocol protocol, final String password) {
        final Site site = new Site(1, "Local", "localhost", protocol);
        site.setPort(server.getPort());
        site.setUser("user");
        site.setPassword(password == null ? null : password.toCharArray());
        return site;
    }

    private static RemoteFile find(final List<RemoteFile> files, final String name) {
        return files.stream().filter(f -> f.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Uploads a folder, lists, renames, downloads and deletes over the given protocol. */
    private static void transferJobs(final RemoteConnection connection, final String name) throws Exception {
        final Path local = Files.createDirectories(dir.resolve(name + "-local/site/sub"));
        Files.writeString(local.resolve("b.txt"), "world");
        Files.writeString(local.getParent().resolve("a.txt"), "hello");
        final String remote = Files.createDirectories(dir.resolve(name + "-remote")).toString();

        connection.upload(List.of(local.getParent().toFile()), remote);

        assertEquals("world", Files.readString(Path.of(remote, "site/sub/b.txt")));
        final List<RemoteFile> listed = connection.list(remote + "/site");
        assertTrue(find(listed, "sub").isDirectory());
        assertEquals(5, find(listed, "a.txt").getSize());
        assertTrue(connection.createDirectory(remote + "/new"));
        assertTrue(connection.rename(find(listed, "a.txt"), remote + "/site/c.txt"));

        final File target = Files.createDirectories(dir.resolve(name + "-download")).toFile();
        connection.downloadFiles(List.of(find(connection.list(remote), "site")), target);
        assertEquals("hello", Files.readString(target.toPath().resolve("site/c.txt")));
        assertEquals("world", Files.readString(target.toPath().resolve("site/sub/b.txt")));

        connection.deleteFiles(List.of(find(connection.list(remote), "site")));
        assertEquals(List.of("new"), connection.list(remote).stream().map(RemoteFile::getName).toList());
    }

    @Test
    void sftpWithPassword() throws Exception {
        final RemoteConnection connection = new RemoteConnection(site(Protocol.SFTP, "secret"));
        try {
            assertTrue(connection.isConnected());
            transferJobs(connection, "sftp");
        } finally {
            connection.close();
        }
        assertFalse(connection.isConnected());
    }

    @Test
    void sftpWithKeyFile() throws Exception {
        final Path keyFile = dir.resolve("id_rsa");
        Files.writeString(keyFile, "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(userKey.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        final Site site = site(Protocol.SFTP, null);
        site.setKeyFile(keyFile.toFile());

        final RemoteConnection connection = new RemoteConnection(site);

        assertTrue(connection.isConnected());
        assertTrue(connection.exists(keyFile.toString()));
        connection.close();
    }

    @Test
    void scpTransferCompressExtractAndCommand() throws Exception {
        final RemoteConnection connection = new RemoteConnection(site(Protocol.SCP, "secret"));
        try {
            transferJobs(connection, "scp");
            final String remote = dir.resolve("scp-remote").toString();
            Files.writeString(Path.of(remote, "new", "x.txt"), "zipped");

            assertTrue(connection.compressFiles(remote, List.of("new"), "new.zip"));
            connection.deleteFiles(List.of(find(connection.list(remote), "new")));
            assertTrue(connection.extractFiles(find(connection.list(remote), "new.zip")));
            assertEquals("zipped", Files.readString(Path.of(remote, "new", "x.txt")));

            assertEquals("hi there\n", connection.executeCommand("echo hi there"));
        } finally {
            connection.close();
        }
    }

    @Test
    void scpExtractOverExistingFiles() throws Exception {
        final Path remote = Files.createDirectories(dir.resolve("scp-unzip"));
        Files.writeString(remote.resolve("x.txt"), "zipped");
        final RemoteConnection connection = new RemoteConnection(site(Protocol.SCP, "secret"));
        try {
            assertTrue(connection.compressFiles(remote.toString(), List.of("x.txt"), "x.zip"));
            Files.writeString(remote.resolve("x.txt"), "changed");
            final RemoteFile zip = find(connection.list(remote.toString()), "x.zip");
            assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> connection.extractFiles(zip)));
            assertEquals("zipped", Files.readString(remote.resolve("x.txt")));
        } finally {
            connection.close();
        }
    }

    @Test
    void scpNamesWithDollarSign() throws Exception {
        final Path local = Files.writeString(Files.createDirectories(dir.resolve("names-local")).resolve("it's $5.txt"), "up");
        final Path remote = Files.createDirectories(dir.resolve("names-remote"));
        Files.writeString(remote.resolve("a$b.txt"), "down");
        final File target = Files.createDirectories(dir.resolve("names-download")).toFile();
        final RemoteConnection connection = new RemoteConnection(site(Protocol.SCP, "secret"));
        try {
            connection.upload(List.of(local.toFile()), remote.toString());
            connection.downloadFiles(List.of(find(connection.list(remote.toString()), "a$b.txt")), target);
        } finally {
            connection.close();
        }
        assertEquals("up", Files.readString(remote.resolve("it's $5.txt")));
        assertEquals("down", Files.readString(target.toPath().resolve("a$b.txt")));
    }

    @Test
    void wrongPasswordAndUnknownHostFail() {
        assertThrows(ConnectionException.class, () -> new RemoteConnection(site(Protocol.SFTP, "wrong")));
        final Site unknown = site(Protocol.SFTP, "secret");
        unknown.setHost("no-such-host.invalid");
        final Exception e = assertThrows(Exception.class, () -> new RemoteConnection(unknown));
        assertInstanceOf(UnknownHostException.class, e);
    }

}
