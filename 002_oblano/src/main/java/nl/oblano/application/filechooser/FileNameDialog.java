/*
 * Asks for a file name and accepts it only when the trimmed text is non-empty and free of the
 * characters in INVALID_CHARS; otherwise it warns and stays open. The caller presets the text with
 * setFileName or setPlainName before showing the dialog. When the dialog gains focus, either the
 * part before the last dot or the whole text is selected. getFileName returns the text read at the
 * last OK.
 */
package nl.oblano.application.filechooser;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

public class FileNameDialog extends AppDialog {

    private static final char[] INVALID_CHARS = {'?', '*', '"', '>', '<', '|', '/', '\\'};

    private NameInputPanel nameField;

    private String name;

    public FileNameDialog(final MainWindow parent) {
        super(parent);
        initLayout(parent);
    }

    public FileNameDialog(final AppDialog parent) {
        super(parent);
        initLayout(parent.getApplication());
    }

    private void initLayout(final MainWindow parent) {
        nameField = new NameInputPanel(parent);
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(nameField, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    public String getFileName() {
        // null until saveData has run at least once.
        return name;
    }

    public void setFileName(final String name) {
        // Selects only the base name on focus: for report.txt that is the range 0 to 6, the word
        // report.
        nameField.setName(name, true);
    }

    public void setPlainName(final String name) {
        nameField.setName(name, false);
    }

    @Override
    protected void onFocusGained() {
        nameField.selectName();
    }

    @Override
    protected void saveData() {
        name = nameField.getText();
        // The input is trimmed, so a name made only of spaces counts as empty.
        if(name.isEmpty()) {
            MessageDialogs.showWarning(this, new MessageKey(
                    "Msg|NotSpecified", Literals.literal("Field|Name")));
            return;
        }
        if(containsInvalidChars(name)) {
            MessageDialogs.showWarning(this,
                    Literals.literal("Msg|NameContainsInvalidCharacter"));
            return;
        }
        setVisible(false);
    }

    private static boolean containsInvalidChars(final String name) {
        // Checks each character against the eight invalid ones; a/b returns true at the slash.
        for(final char c: name.toCharArray()) {
            for(final char ci: INVALID_CHARS) {
                if(c == ci) {
                    return true;
                }
            }
        }
        return false;
    }

    private static class NameInputPanel extends BorderedPanel {

        private final PopupTextField textField;

        private boolean selectBaseOnly;

        NameInputPanel(final MainWindow parent) {
            super();
            textField = new NoSelectAllTextField(parent, 30);

            setLayout(new MigLayout("insets 15 0 15 0, gapx 10!"));
            add(new ValueLabel(Literals.literal("Field|Name")));
            add(textField);
        }

        public void selectName() {
            final String text = textField.getTrimmedText();
            if(selectBaseOnly) {
                // Without a dot nothing is selected. The last dot is the one used, so
                // archive.tar.gz selects archive.tar.
                final int index = text.lastIndexOf(".");
                if(index != -1) {
                    textField.select(0, index);
                }
            } else {
                textField.select(0, text.length());
            }
            textField.requestFocusInWindow();
        }

        public String getText() {
            return textField.getTrimmedText();
        }

        public void setName(final String name, final boolean selectBase) {
            textField.setText(name);
            // The flag is only read later, by selectName, when the dialog gains focus.
            selectBaseOnly = selectBase;
        }

    }

    private static class NoSelectAllTextField extends PopupTextField {

        NoSelectAllTextField(final MainWindow parent, final int nrColumns) {
            super(parent, nrColumns);
        }

        /**
         * selectAll does nothing here, so any call to it leaves in place the range chosen by
         * selectName.
         */
        @Override
        public void selectAll() {
            // Ignored. This text field does not use select all.
        }
    }

}
