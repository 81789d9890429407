/*
 * Lets the user type a command, runs it on the application's current session and shows what comes
 * back. saveData is the OK path. It reads the text from the inner panel's editable combo box and
 * warns on empty input. It then records the command in the history and calls executeCommand. An
 * empty or null result gives an information message, and other text goes to a viewer. The panel
 * edits the history list loaded from the settings and writes it back after each change, so the
 * combo box and the settings list the same recent commands, newest first. saveData never hides the
 * dialog, so several commands can be run in a row.
 */
package nl.oblano.fth.connection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.dialog.TextViewerDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * Dialog for executing commands on the current session.
 */

public class CommandDialog extends SiteDialog {

    // Private properties
    private final CommandPanel commandPanel;
    /**
     * Created on the first non-empty result and reused for every later one.
     */
    private TextViewerDialog resultDialog;

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public CommandDialog(final MainWindow app) {

        super(app);

        setDialogTitle(Literals.literal("Title|ExecuteCommand"));

        setResizable(true);

        commandPanel = new CommandPanel(app);

        setOkText(Literals.literal("Button|Execute"));
        setCancelText(Literals.literal("Button|Close"));

        BookmarkBar toolBar = new BookmarkBar(getOkButton(), getCancelButton());

        add(commandPanel, BorderLayout.CENTER);
        add(toolBar, BorderLayout.SOUTH);

        pack();
        // Pins the minimum to what the packed layout reports, so resizing cannot squeeze the combo
        // box and buttons below their needed size.
        setMinimumSize(getMinimumSize());

    }

    @Override
    protected String getStorageKey() {
        return "CommandDialog";
    }

    @Override
    protected void onFocusGained() {
        commandPanel.focusCommand();
    }

    @Override
    protected void saveData() {

        final String command = commandPanel.getCommand();

        // getSelectedItem gives null when the box holds no items and nothing was typed, so both
        // null and empty text get the same warning.
        if (command == null || command.isEmpty()) {
            MessageDialogs.showWarning(this, new MessageKey("Msg|NotSpecified",
                    Literals.literal("Field|Command")));
            return;
        }

        // The command is stored before it runs, so a command that throws is still kept in the
        // history.
        commandPanel.addToHistory(command);

        try {

            // Any exception from execution is shown by showException below, and the dialog stays
            // open.
            final String result = getApp().getSession().executeCommand(command);
            if (result == null || result.isEmpty()) {
                MessageDialogs.showInformation(this, Literals.literal("Msg|CommandExecuted"));
            } else {
                if (resultDialog == null) {
                    resultDialog = new TextViewerDialog(this, Literals.literal("Title|Result"));
                }
                resultDialog.showText(result);
            }

        } catch (Exception e) {

            MessageDialogs.showException(this, e);

        }

    }

    /**
     * Panel for execution commands.
     */
    private static class CommandPanel extends TooltipPanel {

        // Private properties
        private final JComboBox<String> commandBox;
        private final MainWindow app;
        private final List<String> history;

        /**
         * The public constructor.
         *
         * @param app Reference to the application.
         */
        CommandPanel(final MainWindow app) {

            this.app = app;

            commandBox = new JComboBox<>();
            commandBox.setEditable(true);
            commandBox.setMaximumRowCount(10);
            // Lets the box shrink to 100 pixels wide while keeping its preferred height.
            commandBox.setMinimumSize(new Dimension(100, commandBox.getPreferredSize().height));

            // One component per row (wrap 1), with 15-pixel top and bottom insets and a fixed
            // 5-pixel vertical gap; the single column grows with the dialog.
            setLayout(new MigLayout("insets 15 0 15 0, gapy 5!, wrap 1", "[grow]"));

            add(new ValueLabel(Literals.literal("Field|Command")));
            add(commandBox, "growx, pushx");

            // Later additions change this list in place before it is passed back to setCommands.
            history = app.getSettings().getCommands();
            refreshItems(history);

        }

        public void focusCommand() {
            commandBox.requestFocusInWindow();
        }

        public String getCommand() {
            // In an editable combo box the selected item is the typed text or the history entry
            // picked from the list.
            return (String)commandBox.getSelectedItem();
        }

        public void addToHistory(final String command) {

            // Removing first moves a repeated command to the front instead of listing it twice:
            // history [ls, pwd] plus pwd gives [pwd, ls].
            history.remove(command);
            history.add(0, command);
            // Drops only the last entry, so a list of ten grows to eleven and is cut back to ten.
            if (history.size() > 10) {
                history.remove(history.size() - 1);
            }
            refreshItems(history);

            app.getSettings().setCommands(history);

        }

        private void refreshItems(final List<String> recorder) {
            // After clearing, the first item added becomes the selection, so the box shows the
            // newest history entry.
            commandBox.removeAllItems();
            for (final String command : recorder) {
                commandBox.addItem(command);
            }
        }

    }

}
