package nl.oblano.fth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.atm.AtmTestSupport;
import nl.oblano.fth.connection.ConnectionPanel;
import nl.oblano.fth.connection.SiteConfigurationDialog;
import nl.oblano.fth.connection.SiteNameDialog;
import nl.oblano.fth.data.Site;
import nl.oblano.fth.util.FileTransferPaths;
import nl.oblano.messages.Literals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Site > Configuration, as the program opens it at its start when no site is saved yet.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SiteConfigurationJobsTest {

    /** Presses the button with the text or tip of the key and gives the name in the dialog it opens. */
    private static void nameSite(final SiteConfigurationDialog dialog, final String key, final String name) throws Exception {
        final String text = Literals.literal(key).toString();
        SwingUtilities.invokeLater(() -> AtmTestSupport.find(dialog, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText()) || text.equals(b.getToolTipText())).findFirst().orElseThrow().doClick());
        final SiteNameDialog names = AtmTestSupport.showing(SiteNameDialog.class);
        AtmTestSupport.run(() -> names.setName(name));
        AtmTestSupport.ok(names);
    }

    /** Types the host and the user in the details of the selected site. */
    private static void type(final SiteConfigurationDialog dialog, final String host, final String user) throws Exception {
        AtmTestSupport.run(() -> {
            // host, user, ... (the port is an IntegerField)
            final List<PopupTextField> fields = AtmTestSupport.find(AtmTestSupport.find(dialog, ConnectionPanel.class).get(0), PopupTextField.class)
                    .stream().filter(f -> f.getClass() == PopupTextField.class).toList();
            fields.get(0).setText(host);
            fields.get(1).setText(user);
        });
    }

    /** Site > Configuration, once the window has started. */
    private static void reopen(final MainWindow window) throws Exception {
        SwingUtilities.invokeLater(() -> window.getActionManager().trigger("SiteConfigurationAction"));
        AtmTestSupport.showing(SiteConfigurationDialog.class);
    }

    @Test
    void hostChangedAndCancelledIsNotSavedByTheNextOk() throws Exception {
        final MainWindow window = AtmTestSupport.onEdt(MainWindow::new);
        Files.deleteIfExists(FileTransferPaths.getSiteConfigFile().toPath());
        SwingUtilities.invokeLater(window::start);
        final SiteConfigurationDialog dialog = AtmTestSupport.showing(SiteConfigurationDialog.class);
        nameSite(dialog, "Button|Add", "Home");
        type(dialog, "localhost", "alice");
        AtmTestSupport.ok(dialog);
        reopen(window);
        type(dialog, "other", "alice");
        AtmTestSupport.run(() -> AtmTestSupport.click(dialog, "Button|Cancel"));
        reopen(window);
        AtmTestSupport.ok(dialog);

        final List<Site> saved = AtmTestSupport.onEdt(() -> window.getConfigStore().load().getSites());
        AtmTestSupport.run(window::dispose);
        assertEquals("localhost", saved.get(0).getHost());
    }

    @Test
    void hostAndUserTypedBeforeRenameAreKeptAndSaved() throws Exception {
        final MainWindow window = AtmTestSupport.onEdt(MainWindow::new);
        Files.deleteIfExists(FileTransferPaths.getSiteConfigFile().toPath());
        SwingUtilities.invokeLater(window::start);
        final SiteConfigurationDialog dialog = AtmTestSupport.showing(SiteConfigurationDialog.class);
        nameSite(dialog, "Button|Add", "Home");
        type(dialog, "localhost", "alice");
        nameSite(dialog, "Button|Rename", "Work");
        // OK; a refusal (such as a missing host) is closed as the user does
        final List<String> messages = new ArrayList<>();
        final AbstractButton ok = AtmTestSupport.okButton(dialog);
        AtmTestSupport.answering(w -> {
            if (w instanceof MessageDialog) {
                AtmTestSupport.find(w, MessageLabel.class).forEach(label -> messages.add(label.getText()));
                w.setVisible(false);
            }
        }, ok::doClick);

        final List<Site> saved = AtmTestSupport.onEdt(() -> window.getConfigStore().load().getSites());
        AtmTestSupport.run(window::dispose);
        assertEquals(1, saved.size(), messages.toString());
        assertEquals("Work", saved.get(0).getName());
        assertEquals("localhost", saved.get(0).getHost());
        assertEquals("alice", saved.get(0).getUser());
    }

    @Test
    void savingAShorterCommandHistoryDropsTheOldEntries() {
        final Settings settings = new Settings();
        settings.setCommands(List.of("ls", "pwd", "df"));
        settings.setCommands(List.of("ls", "pwd"));
        assertEquals(List.of("ls", "pwd"), settings.getCommands());
    }

}
