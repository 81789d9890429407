/*
 * Starts an embedded SSH server with SFTP on loopback and adds its host key to the user's
 * known_hosts file. It then builds a local and a remote folder that share one file, each with an
 * entry the other lacks. On the event thread the main window's session connects with the site,
 * compares the two folders and records each row's path and state. It then synchronizes every row
 * through TransferAction. Afterwards the remote folder must hold the local-only folder and have
 * lost the remote-only file.
 */
package nl.oblano.fth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import nl.oblano.fth.actions.TransferAction;
import nl.oblano.fth.compare.table.CompareColumn;
import nl.oblano.fth.compare.table.CompareTable;
import nl.oblano.fth.data.CompareData;
import nl.oblano.fth.data.Protocol;
import nl.oblano.fth.data.Site;
import nl.oblano.fth.data.SiteConfig;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compare folders and synchronize, in the main window as the program builds it, logged in over
 * SFTP to an SSH server on loopback.
 */
class CompareFoldersTest {

    @TempDir
    Path dir;

    @Test
    @Timeout(value = 60, unit = TimeUnit.SECONDS)
    void compareThenSynchronizeMakesTheServerFolderLikeTheLocalOne() throws Exception {
        final SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        // Port 0 lets the system choose a free port; getPort afterwards returns the bound port,
        // which known_hosts and the site both use.
        server.setPort(0);
        // The host key is generated and kept in the temporary folder.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("host.ser")));
        // Any user name is accepted with the password "secret", which the site sends.
        server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        server.start();
        // This is the real known_hosts in the user's home; the entry is appended, so existing
        // entries stay.
        final Path knownHosts = Path.of(System.getProperty("user.home"), ".ssh", "known_hosts");
        Files.createDirectories(knownHosts.getParent());
        final KeyPair hostKey = server.getKeyPairProvider().loadKeys(null).iterator().next();
        // For a port other than 22, known_hosts entries take the bracketed "[host]:port" form.
        Files.writeString(knownHosts, "[localhost]:" + server.getPort() + " "
                + PublicKeyEntry.toString(hostKey.getPublic()) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);

        final Path local = Files.createDirectories(dir.resolve("local/sub"));
        Files.writeString(local.resolve("new.txt"), "new");
        Files.writeString(local.getParent().resolve("same.txt"), "same");
        final Path remote = Files.createDirectories(dir.resolve("remote"));
        Files.writeString(remote.resolve("same.txt"), "same");
        // Same content and same modification time, so the compare reports no row for same.txt.
        Files.setLastModifiedTime(remote.resolve("same.txt"), Files.getLastModifiedTime(local.getParent().resolve("same.txt")));
        Files.writeString(remote.resolve("old.txt"), "only on the server");
        final Site site = new Site(1, "Local", "localhost", Protocol.SFTP);
        site.setPort(server.getPort());
        site.setUser("user");
        site.setPassword("secret".toCharArray());

        // Filled on the event thread and read only after invokeAndWait has returned.
        final List<String> states = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                final MainWindow window = new MainWindow();
                assertTrue(window.getSession().connect(site));
                final SiteConfig folders = new SiteConfig(local.getParent().toFile(), remote.toString());
                final List<CompareData> data = window.getSynchronizer().compare(folders);
                // A row has a local or a remote entry; a remote-only row such as old.txt is
                // labeled by its remote path.
                data.forEach(d -> states.add(d.getLocalEntry() != null
                        ? d.getLocalEntry().getRelativePath() + " " + d.getFileStateText()
                        : d.getRemoteEntry().getRelativePath() + " " + d.getFileStateText()));
                // Every row is selected, so the synchronize acts on all compare results.
                final CompareTable table = new CompareTable(CompareColumn.getColumns());
                table.setItems(data);
                table.selectAll();
                new TransferAction(window, table, TransferAction.Mode.SYNCHRONIZE)
                        .actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "TransferAction"));
                window.getSession().disconnect();
                window.dispose();
            } catch (final Exception e) {
                // The Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait
                // then throws and the test fails.
                throw new RuntimeException(e);
            }
        });
        server.stop(true);

        // Sorting makes the check independent of row order; sub appears as one row and new.txt
        // inside it has none of its own.
        assertEquals(List.of("old.txt Only on the server", "sub Not on the server"), states.stream().sorted().toList());
        // Synchronizing the folder row copied the folder together with its file.
        assertEquals("new", Files.readString(remote.resolve("sub/new.txt")));
        assertTrue(Files.notExists(remote.resolve("old.txt")));
    }

}
