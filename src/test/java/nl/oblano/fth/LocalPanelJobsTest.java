package nl.oblano.fth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.atm.AtmTestSupport;
import nl.oblano.fth.browser.popup.FileTable;
import nl.oblano.fth.browser.popup.LocalFilePanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the local file panel, in the main window as the program builds it.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LocalPanelJobsTest {

    @TempDir
    Path dir;

    @Test
    void fileCutAndPastedIntoAnotherFolderMovesThere() throws Exception {
        final Path file = Files.writeString(dir.resolve("a.txt"), "a");
        final Path target = Files.createDirectories(dir.resolve("target"));
        // A message (such as a refused entry) is closed as the user does
        AtmTestSupport.answering(w -> {
            if (w instanceof MessageDialog) {
                w.setVisible(false);
            }
        }, () -> {
            final MainWindow window = new MainWindow();
            final LocalFilePanel panel = window.getPanel().getSource();
            final FileTable table = panel.getFileTable();
            // Ctrl+X on the file, then Ctrl+V in the other folder
            panel.navigateTo(dir.toFile());
            table.selectItems(List.of(table.getItems().stream()
                    .filter(e -> e.getFile().getName().equals("a.txt")).findFirst().orElseThrow()));
            table.getActionMap().get("FileCutAction").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
            panel.navigateTo(target.toFile());
            panel.getActionMap().get("FilePasteAction").actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, null));
            assertEquals(List.of("a.txt"), table.getItems().stream().map(e -> e.getFile().getName()).toList());
            window.dispose();
        });
        assertTrue(Files.notExists(file));
        assertEquals("a", Files.readString(target.resolve("a.txt")));
    }

    @Test
    void folderPastedOntoAFileOfItsNameIsRefusedWithAMessageThatNamesIt() throws Exception {
        final Path folder = Files.createDirectories(dir.resolve("x"));
        final Path target = Files.createDirectories(dir.resolve("target"));
        Files.writeString(target.resolve("x"), "a file");
        final List<String> messages = new ArrayList<>();
        AtmTestSupport.answering(w -> {
            if (w instanceof MessageDialog) {
                AtmTestSupport.find(w, MessageLabel.class).forEach(label -> messages.add(label.getText()));
                w.setVisible(false);
            }
        }, () -> {
            final MainWindow window = new MainWindow();
            final LocalFilePanel panel = window.getPanel().getSource();
            final FileTable table = panel.getFileTable();
            panel.navigateTo(dir.toFile());
            table.selectItems(List.of(table.getItems().stream()
                    .filter(e -> e.getFile().getName().equals("x")).findFirst().orElseThrow()));
            table.getActionMap().get("FileCutAction").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
            panel.navigateTo(target.toFile());
            panel.getActionMap().get("FilePasteAction").actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, null));
            window.dispose();
        });
        assertTrue(Files.isDirectory(folder));
        // after the question whether to overwrite, the refusal names the folder
        assertTrue(messages.getLast().contains(">Invalid operation: " + folder + " cannot be placed there and is skipped.<"), messages.toString());
    }

}
