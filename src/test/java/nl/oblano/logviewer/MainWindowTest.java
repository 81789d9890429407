/*
 * Drives a LogViewer main window on the Swing event thread through its jobs: opening and closing
 * log files, recent files, the record limit, the level filter, delete, find, saved bounds, a child
 * viewer, and the shortcut and font handling of the settings dialog. Each test stores the window
 * it builds in the field window, and the AfterEach method closes its files and disposes it.
 * Records reach the table after the calls that load them, so tests poll the row count. Dialogs are
 * opened by posting actions with invokeLater so this thread is free to wait for them through
 * AtmTestSupport.showing, and settings changed by a test are put back in finally blocks.
 */
package nl.oblano.logviewer;

import static nl.oblano.atm.AtmTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.MenuItemShortcut;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.logging.LogLevel;
import nl.oblano.application.logging.LogRecord;
import nl.oblano.application.settings.SettingsDialog;
import nl.oblano.application.settings.ShortcutDialog;
import nl.oblano.application.settings.ShortcutPanel;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.ui.FontManager;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.atm.AtmTestSupport;
import nl.oblano.logviewer.actions.OpenLogViewerAction;
import nl.oblano.logviewer.view.DetailsPanel;
import nl.oblano.logviewer.view.LogTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LogViewer jobs on the main window as the program builds it (file mode).
 */
class MainWindowTest {

    /**
     * Holds the window the running test built so closeWindow can release it; it stays null when a
     * test fails before building one.
     */
    private MainWindow window;

    /**
     * Builds one tagged entry whose second is 10 plus the argument, so 1 gives 14:07:11 and 3
     * gives 14:07:13; values 0 to 49 keep two digits. These seconds set the order the tests
     * expect, with B's second 3 falling between A's 2 and 4.
     */
    static String entry(final int second, final String level, final String message) {
        return "[start]\n[date]2024-03-05 14:07:" + (10 + second) + ",000\n[pid]7\n[level]" + level
                + "\n[thread]main\n[location]a.B.c(B.java:1)\n[message]" + message + "\n[exception]\n[end]\n";
    }

    /**
     * Waits on the table of the window under test.
     */
    private int waitForRows(final int rows) throws Exception {
        return waitForRows(window.getRecordTable().getTable(), rows);
    }

    /**
     * Reads the row count on the event thread up to 100 times, 50 ms apart (about five seconds),
     * and returns the last count instead of failing, so the caller's assertEquals reports the
     * count actually reached.
     */
    private static int waitForRows(final LogTable table, final int rows) throws Exception {
        for (int i = 0; i < 100 && onEdt(table::getRowCount) != rows; i++) {
            Thread.sleep(50);
        }
        return onEdt(table::getRowCount);
    }

    /** Opens two log files written by the test: A.log (3 records) and B.log (1 record). */
    private void openTwoFiles(final Path dir) throws Exception {
        final File a = dir.resolve("A.log").toFile();
        Files.writeString(a.toPath(), entry(1, "INFO", "alpha one") + entry(2, "ERROR", "beta two")
                + entry(4, "INFO", "delta one"));
        final File b = dir.resolve("B.log").toFile();
        Files.writeString(b.toPath(), entry(3, "WARN", "gamma three"));
        // A is opened before B, so B is the newest entry in the file history, which
        // recentFilesAndCloseAll relies on.
        window = onEdt(() -> {
            final MainWindow w = new MainWindow(null);
            w.setVisible(true);
            w.openLogFile(a);
            w.openLogFile(b);
            return w;
        });
        // Records keep arriving after openLogFile returns, so the helper only hands over once all
        // four rows (three from A, one from B) are shown.
        assertEquals(4, waitForRows(4));
    }

    @AfterEach
    void closeWindow() throws Exception {
        // Null when the test stopped before a window was built.
        if (window != null) {
            onEdt(() -> {
                // The opened files are closed before the window is disposed.
                window.closeAllLogFiles();
                window.dispose();
                return null;
            });
        }
    }

    @Test
    void opensTwoFilesShowsDetailsAndClosesOne(@TempDir final Path dir) throws Exception {
        openTwoFiles(dir);
        final LogTable table = window.getRecordTable().getTable();
        // Index 2 is B's gamma record, placed between A's records by its 14:07:13 time.
        assertEquals("gamma three", onEdt(() -> table.getItems().get(2).getMessage()));
        assertEquals(2, window.getLogFiles().size());

        // Selecting a record fills the details panel with every field of it.
        onEdt(() -> {
            table.selectItem(table.getItems().get(1));
            return null;
        });
        // The first JTable found depth-first inside the DetailsPanel shows the selected record's
        // fields.
        final JTable details = onEdt(() -> find(find(window, DetailsPanel.class), JTable.class));
        // Eight field rows are expected, with the message value in row 4, column 1.
        assertEquals(8, onEdt(details::getRowCount));
        assertEquals("beta two", onEdt(() -> details.getValueAt(4, 1)));

        // Closing B withdraws its record.
        onEdt(() -> {
            // Index 1 is B, the second file opened.
            window.closeLogFile(window.getLogFiles().get(1).getFile());
            return null;
        });
        // Only A's three records remain.
        assertEquals(3, waitForRows(3));
        assertEquals(1, window.getLogFiles().size());
    }

    @Test
    void recentFilesAndCloseAll(@TempDir final Path dir) throws Exception {
        openTwoFiles(dir);
        // The history lists the newest file first; limit(2) compares only the two entries this
        // test added, since the history can hold more.
        assertEquals(List.of("B.log", "A.log"), window.getFileHistory().getFiles("LogFile").stream()
                .map(File::getName).limit(2).toList());
        // Actions are found by their command name.
        onEdt(() -> window.getActions().trigger("FileCloseAllAction"));
        assertEquals(0, waitForRows(0));
        assertTrue(window.getLogFiles().isEmpty());
    }

    @Test
    void maximumRecordsSettingTrimsTheBuffer(@TempDir final Path dir) throws Exception {
        openTwoFiles(dir);
        // The old limit is read first so the finally block can put it back even if an assertion
        // fails.
        final int saved = window.getSettings().getMaxLogRecords();
        try {
            onEdt(() -> {
                window.getSettings().setMaxLogRecords(2);
                return null;
            });
            // Lowering the limit from the default to 2 with four records loaded is expected to
            // resize the buffer at once and keep delta one as its second record.
            assertEquals(2, window.getLogBuffer().getMaxSize());
            assertEquals("delta one", window.getLogBuffer().getRecords().get(1).getMessage());
            // The table drops the trimmed rows too.
            assertEquals(2, waitForRows(2));
        } finally {
            window.getSettings().setMaxLogRecords(saved);
        }
    }

    @Test
    void levelFilterAndDelete(@TempDir final Path dir) throws Exception {
        openTwoFiles(dir);
        // The action for the INFO level is looked up by its command name.
        final Action info = window.getActions().getAction("LogLevel-Information-Action");
        // The level's menu item and tool button show its English name.
        assertEquals("Information", info.getValue(Action.NAME));
        // The selected state is set false before the action fires, as a toggled menu item would
        // leave it, which hides the INFO records alpha one and delta one.
        onEdt(() -> {
            info.putValue(Action.SELECTED_KEY, false);
            info.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "LogLevel-Information-Action"));
            return null;
        });
        // Only beta two and gamma three stay visible.
        assertEquals(2, waitForRows(2));

        // Delete the selected record through the table's popup action.
        final LogTable table = window.getRecordTable().getTable();
        final LogRecord deleted = onEdt(() -> {
            // The record is read while row 0 is still selected, since deleting it changes the
            // selection.
            table.setRowSelectionInterval(0, 0);
            final LogRecord record = table.getSelectedItem();
            window.getActions().trigger("LogDeleteAction");
            return record;
        });
        assertEquals(1, waitForRows(1));
        // Delete removes the record from the buffer, not only from the view.
        assertTrue(!window.getLogBuffer().getRecords().contains(deleted));
    }

    @Test
    void findFindNextFindPrevious(@TempDir final Path dir) throws Exception {
        openTwoFiles(dir);
        final LogTable table = window.getRecordTable().getTable();
        assertEquals("alpha one", onEdt(() -> {
            // The uppercase "ONE" matches the lowercase messages, as the assertions show; the
            // first match from the top is alpha one.
            table.findNextMatch(new TextFilter("ONE", TextFilter.Type.LITERAL, false));
            return table.getSelectedItem().getMessage();
        }));
        assertEquals("delta one", onEdt(() -> {
            // Find next reuses the last search and skips beta two and gamma three to reach delta
            // one.
            window.getActions().trigger("FindNextAction");
            return table.getSelectedItem().getMessage();
        }));
        assertEquals("alpha one", onEdt(() -> {
            // Find previous goes back from delta one to alpha one.
            window.getActions().trigger("FindPreviousAction");
            return table.getSelectedItem().getMessage();
        }));
    }

    @Test
    void closedWhileMinimizedKeepsTheNormalBounds() throws Exception {
        // State is saved twice: once with normal bounds, then while iconified with the icon's
        // bounds; the second save must not replace the first bounds.
        final Rectangle saved = onEdt(() -> {
            window = new MainWindow(null);
            window.setBounds(40, 30, 900, 600);
            window.saveState();
            // Minimized, the window reports the bounds of its icon (Windows: -32000,-32000 160x28)
            window.setExtendedState(Frame.ICONIFIED);
            window.setBounds(-32000, -32000, 160, 28);
            window.saveState();
            return window.getApplicationSettings().getWindowBounds();
        });
        assertEquals(new Rectangle(40, 30, 900, 600), saved);
    }

    @Test
    void childWindowShowsTheLogBufferOfItsHost() throws Exception {
        // The host's log sink, holding up to 100 records.
        final LogBuffer sink = new LogBuffer(100);
        final MainWindow child = onEdt(() -> {
            window = new MainWindow(null);
            window.setLogSink(sink);
            // The action opens a child viewer; the loop finds it among all windows by its parent
            // being the window under test, and returns null if none is found.
            new OpenLogViewerAction(window).actionPerformed(null);
            for (final Window w : Window.getWindows()) {
                if (w instanceof MainWindow m && m.getParentWindow() == window) {
                    return m;
                }
            }
            return null;
        });
        final LogRecord record = new LogRecord();
        record.setLevel(LogLevel.WARNING);
        record.setMessage("from the host");
        // The record is added only after the child exists, so it has to reach the child through
        // the host's sink.
        sink.addRecord(record);
        final LogTable table = child.getRecordTable().getTable();
        // The returned count is not checked here; the message assertion below fails if the row
        // never arrives.
        waitForRows(table, 1);
        assertEquals("from the host", onEdt(() -> table.getItemAtRow(0).getMessage()));
        // A viewer fed from a sink has no file list.
        assertNull(child.getLogFiles());
        onEdt(() -> {
            // The child is disposed here because closeWindow only handles the field window.
            child.dispose();
            return null;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void settingsShortcutEditedIsShownAppliedAndSaved() throws Exception {
        final SettingsDialog settings = openSettings();
        // The shortcut table is the first DataTable inside the ShortcutPanel.
        final DataTable<MenuItemShortcut> table = onEdt(() -> find(find(settings, ShortcutPanel.class), DataTable.class));
        // The command of row 0 is kept to check its action and stored shortcut after OK.
        final String command = onEdt(() -> table.getItemAtRow(0).getActionCommand());
        // ENTER on the first row, then Ctrl+Alt+F9 typed in the shortcut dialog
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
        editFirstShortcut(table, keyStroke);
        try {
            // Column 2 of the table shows the new key stroke as text before OK is pressed.
            assertEquals(KeyboardShortcuts.toText(keyStroke), onEdt(() -> table.getValueAt(0, 2)));
            // OK is expected to apply the shortcut to the action's accelerator and to store it in
            // the application settings.
            AtmTestSupport.ok(settings);
            assertEquals(keyStroke, window.getActions().getAction(command).getValue(Action.ACCELERATOR_KEY));
            assertEquals(keyStroke, window.getApplicationSettings().getShortcut(command));
        } finally {
            // The next run starts from the default shortcut again
            AtmTestSupport.run(() -> {
                settings.setVisible(false);
                window.getApplicationSettings().remove("Shortcut." + command);
                window.saveState();
            });
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void settingsShortcutEditedThenConfirmedAgainIsApplied() throws Exception {
        final SettingsDialog settings = openSettings();
        final DataTable<MenuItemShortcut> table = onEdt(() -> find(find(settings, ShortcutPanel.class), DataTable.class));
        final String command = onEdt(() -> table.getItemAtRow(0).getActionCommand());
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
        try {
            // Ctrl+Alt+F9 typed in the shortcut dialog, then the dialog opened again and confirmed unchanged
            editFirstShortcut(table, keyStroke);
            // Opening the shortcut dialog again and confirming without typing must keep the edit
            // made just before, not fall back to the saved shortcut.
            editFirstShortcut(table, null);
            AtmTestSupport.ok(settings);
            assertEquals(keyStroke, window.getActions().getAction(command).getValue(Action.ACCELERATOR_KEY));
            assertEquals(keyStroke, window.getApplicationSettings().getShortcut(command));
        } finally {
            AtmTestSupport.run(() -> {
                settings.setVisible(false);
                window.getApplicationSettings().remove("Shortcut." + command);
                window.saveState();
            });
        }
    }

    @Test
    void settingsDialogClosedIsReleasedAndShownAgainTakesTheFontChangedMeanwhile() throws Exception {
        final SettingsDialog settings = openSettings();
        // The number of settings listeners while the dialog is shown; closing it should drop the
        // count by one and showing it again should restore it.
        final int whileShown = onEdt(MainWindowTest::settingsListeners);
        try {
            AtmTestSupport.run(() -> AtmTestSupport.click(settings, "Button|Cancel"));
            // The closed dialog is no longer held by the settings
            assertEquals(whileShown - 1, onEdt(MainWindowTest::settingsListeners));
            // Another data font while it is closed, then Tools > Settings again
            AtmTestSupport.run(() -> AppSettings.getInstance().applyDataFont(new Font(Font.MONOSPACED, Font.PLAIN, 17)));
            // Posted with invokeLater so this thread can wait for the dialog to show.
            SwingUtilities.invokeLater(() -> window.getActions().trigger("ToolsSettingsAction"));
            // The same dialog instance is shown again.
            assertEquals(settings, AtmTestSupport.showing(SettingsDialog.class));
            assertEquals(whileShown, onEdt(MainWindowTest::settingsListeners));
            // The shortcut table takes the 17-point data font that was applied while the dialog
            // was closed.
            assertEquals(17, onEdt(() -> find(find(settings, ShortcutPanel.class), DataTable.class).getFont().getSize()));
        } finally {
            AtmTestSupport.run(() -> {
                settings.setVisible(false);
                FontManager.applyExtendedFont(null);
            });
        }
    }

    /** The listeners that a settings change reaches. */
    private static int settingsListeners() {
        final AppSettings settings = AppSettings.getInstance();
        // Counts the listeners that a DATA_FONT property event reaches.
        return settings.listenersFor(new AppSettings.PropertyEvent(settings, AppSettings.PropertyKey.DATA_FONT)).size();
    }

    /** Tools > Settings on a new main window. */
    private SettingsDialog openSettings() throws Exception {
        window = onEdt(() -> {
            final MainWindow w = new MainWindow(null);
            w.setVisible(true);
            return w;
        });
        // Posted later so this thread is free to wait in showing until the dialog appears.
        SwingUtilities.invokeLater(() -> window.getActions().trigger("ToolsSettingsAction"));
        return AtmTestSupport.showing(SettingsDialog.class);
    }

    /** ENTER on the first shortcut row, the key stroke typed (none: left as shown), then OK. */
    private static void editFirstShortcut(final DataTable<MenuItemShortcut> table, final KeyStroke keyStroke) throws Exception {
        // The table's "editSelected" action opens the ShortcutDialog; it is posted so showing can
        // wait for the dialog.
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(0, 0);
            table.getActionMap().get("editSelected").actionPerformed(null);
        });
        final ShortcutDialog dialog = AtmTestSupport.showing(ShortcutDialog.class);
        if (keyStroke != null) {
            AtmTestSupport.run(() -> {
                // The specified-shortcut field is chosen first so that the key press lands in its
                // text field.
                AtmTestSupport.click(dialog, "Field|SpecifiedShortcut");
                final JTextField key = find(dialog, JTextField.class);
                // A KEY_PRESSED event with the stroke's modifiers and key code and no character
                // stands for the user typing Ctrl+Alt+F9.
                key.dispatchEvent(new KeyEvent(key, KeyEvent.KEY_PRESSED, 0, keyStroke.getModifiers(),
                        keyStroke.getKeyCode(), KeyEvent.CHAR_UNDEFINED));
            });
        }
        // OK is pressed both with and without a typed key.
        AtmTestSupport.ok(dialog);
    }

    /**
     * Searches depth-first in component order and returns the first instance of the type, or null;
     * a matching container is returned without searching inside it.
     */
    private static <T extends Component> T find(final Container container, final Class<T> type) {
        for (final Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                final T found = find((Container)c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
