package nl.oblano.fth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.dialog.ChoiceDialog;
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

    /**
     * Ctrl and the key (X: cut, C: copy) on the entry of the name in the folder, then Ctrl+V in the
     * target, as key events in the file table of the main window; a message (such as a refused
     * entry) is closed as the user does. Returns the texts of the messages and the names that the
     * panel lists in the target.
     */
    private List<List<String>> pasteWithKeys(final int key, final String name, final Path target) throws Exception {
        return pasteWithKeys(key, dir, name, target, false);
    }

    /** As above, from the folder, with Yes to the overwrite question when yes is set. */
    private List<List<String>> pasteWithKeys(final int key, final Path from, final String name, final Path target,
            final boolean yes) throws Exception {
        final List<String> messages = new ArrayList<>();
        final List<String> listed = new ArrayList<>();
        AtmTestSupport.answering(w -> {
            if (yes && w instanceof ChoiceDialog) {
                AtmTestSupport.click(w, "Button|Yes");
            } else if (w instanceof MessageDialog) {
                AtmTestSupport.find(w, MessageLabel.class).forEach(label -> messages.add(label.getText()));
                w.setVisible(false);
            }
        }, () -> {
            final MainWindow window = new MainWindow();
            final LocalFilePanel panel = window.getPanel().getSource();
            final FileTable table = panel.getFileTable();
            window.setVisible(true);
            panel.navigateTo(from.toFile());
            table.selectItems(List.of(table.getItems().stream()
                    .filter(e -> e.getFile().getName().equals(name)).findFirst().orElseThrow()));
            press(table, key);
            panel.navigateTo(target.toFile());
            press(table, KeyEvent.VK_V);
            table.getItems().forEach(e -> listed.add(e.getFile().getName()));
            window.dispose();
        });
        return List.of(messages, listed);
    }

    /** The menu shortcut key (Ctrl) with the key, pressed in the table. */
    private static void press(final FileTable table, final int key) {
        table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx(), key, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    void fileCutAndPastedIntoAnotherFolderMovesThere() throws Exception {
        final Path file = Files.writeString(dir.resolve("a.txt"), "a");
        final Path target = Files.createDirectories(dir.resolve("target"));
        assertEquals(List.of("a.txt"), pasteWithKeys(KeyEvent.VK_X, "a.txt", target).get(1));
        assertTrue(Files.notExists(file));
        assertEquals("a", Files.readString(target.resolve("a.txt")));
    }

    @Test
    void fileCopiedAndPastedIntoAnotherFolderIsInBoth() throws Exception {
        final Path file = Files.writeString(dir.resolve("a.txt"), "a");
        final Path target = Files.createDirectories(dir.resolve("target"));
        assertEquals(List.of("a.txt"), pasteWithKeys(KeyEvent.VK_C, "a.txt", target).get(1));
        assertEquals("a", Files.readString(file));
        assertEquals("a", Files.readString(target.resolve("a.txt")));
    }

    @Test
    void fileCopiedOntoAFileOfItsNameReplacesItAfterYes() throws Exception {
        Files.writeString(dir.resolve("a.txt"), "new");
        final Path target = Files.createDirectories(dir.resolve("target"));
        Files.writeString(target.resolve("a.txt"), "old");
        pasteWithKeys(KeyEvent.VK_C, dir, "a.txt", target, true);
        assertEquals("new", Files.readString(target.resolve("a.txt")));
    }

    @Test
    void fileWithoutExtensionCopiedInItsOwnFolderWithADotInItsNameGetsACopyBesideIt() throws Exception {
        final Path folder = Files.createDirectories(dir.resolve("v1.0"));
        Files.writeString(folder.resolve("notes"), "n");
        pasteWithKeys(KeyEvent.VK_C, folder, "notes", folder, false);
        assertEquals("n", Files.readString(folder.resolve("notes - Copy")));
    }

    @Test
    void folderPastedOntoAFileOfItsNameIsRefusedWithAMessageThatNamesIt() throws Exception {
        final Path folder = Files.createDirectories(dir.resolve("x"));
        final Path target = Files.createDirectories(dir.resolve("target"));
        Files.writeString(target.resolve("x"), "a file");
        final List<String> messages = pasteWithKeys(KeyEvent.VK_X, "x", target).get(0);
        assertTrue(Files.isDirectory(folder));
        // after the question whether to overwrite, the refusal names the folder
        assertTrue(messages.getLast().contains(">Invalid operation: " + folder + " cannot be placed there and is skipped.<"), messages.toString());
    }

}
