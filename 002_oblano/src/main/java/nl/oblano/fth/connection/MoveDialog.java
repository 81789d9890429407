/*
 * Asks for a target directory for a move. The caller sets a starting value with setDirectory,
 * shows the dialog, then reads getDirectory. That getter returns null unless OK was pressed with
 * valid input. saveData converts the entry with FileUtils.toForwardSlashes and strips trailing
 * slashes. It then rejects an empty result or one holding a character from invalidChars, with a
 * warning. Only accepted input hides the dialog.
 */
package nl.oblano.fth.connection;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * Dialog for moving files or folders to a new directory.
 */

public class MoveDialog extends SiteDialog {

    // Private properties
    private static final char[] invalidChars = new char[]{'?', '*', '"', '>', '<', '|'};
    private final MovePanel panel;
    /**
     * The accepted result: null from each showing until saveData accepts an entry, and set back to
     * null by a rejected entry.
     */
    private String directory;

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public MoveDialog(final MainWindow app) {

        super(app);

        setDialogTitle(Literals.literal("Title|MoveToFolder"));
        setResizable(true);

        panel = new MovePanel(app);

        BookmarkBar toolBar = new BookmarkBar(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(toolBar, BorderLayout.SOUTH);

    }

    @Override
    protected String getStorageKey() {
        return "MoveDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Clearing on show makes a cancelled showing return null rather than the previous
            // accepted directory.
            directory = null;
        }
        super.setVisible(visible);
    }

    /**
     * Returns the directory.
     *
     * @return The directory.
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets the initial directory.
     *
     * @param directory The directory.
     */
    public void setDirectory(final String directory) {
        // Fills only the text field; the result read by getDirectory is still set only by
        // saveData.
        panel.setDirectory(directory);
    }

    @Override
    protected void onFocusGained() {
        panel.focusField();
    }

    @Override
    protected void saveData() {

        directory = FileUtils.toForwardSlashes(panel.getDirectory());

        // Strips every trailing slash: dir// becomes dir, and a lone / becomes empty and is
        // rejected below as not specified.
        while (directory.endsWith("/")) {
            directory = directory.substring(0, directory.length() - 1);
        }

        if (directory.isEmpty()) {
            directory = null;
            MessageDialogs.showWarning(this, new MessageKey("Msg|NotSpecified",
                    Literals.literal("Field|Directory")));
        } else if (containsInvalidChar(directory)) {
            directory = null;
            MessageDialogs.showWarning(this, Literals.literal("Msg|NameContainsInvalidCharacter"));
        } else {
            // The only branch that hides the dialog, so the caller sees a non-null directory only
            // after this point.
            setVisible(false);
        }

    }

    /**
     * Checks each character of the name against each entry of invalidChars; a*b is rejected, while
     * slashes pass because they are not in the set.
     */
    private static boolean containsInvalidChar(final String name) {
        for (char c : name.toCharArray()) {
            for (char ic : invalidChars) {
                if (c == ic) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Panel for the directory name.
     */
    private static class MovePanel extends TooltipPanel {

        // Private properties
        private final PopupTextField directoryField;

        /**
         * The public constructor.
         *
         * @param app Reference to the application.
         */
        MovePanel(final MainWindow app) {

            // The text field is 30 columns wide.
            directoryField = new PopupTextField(app, 30);

            setLayout(new MigLayout("insets 15 0 15 0, gapx 10!"));

            add(new ValueLabel(Literals.literal("Field|Directory")));
            add(directoryField);

        }

        public void focusField() {
            directoryField.requestFocusInWindow();
        }

        public String getDirectory() {
            // The text comes back trimmed, so an entry of only spaces arrives in saveData as
            // empty.
            return directoryField.getTrimmedText();
        }

        public void setDirectory(final String directory) {
            directoryField.setText(directory);
        }

    }

}
