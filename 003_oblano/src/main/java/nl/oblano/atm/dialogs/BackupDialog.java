/*
 * Collects which backup components to include and a target directory, and returns them as
 * BackupSettings. Each showing reloads the component options from the family tree controller's
 * settings and empties the directory field. OK first applies the editor's changes to the shared
 * BackupOptions and then builds the settings. With no directory, a warning is shown and the dialog
 * stays open. getBackupData is null until OK has been pressed during the current showing.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.component.ActionButton;
import nl.oblano.application.swing.component.ArrowButton;
import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.FileField;
import nl.oblano.application.swing.component.Label;
import nl.oblano.application.swing.component.OptionsEditor;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.chooser.BackupDirectoryChooser;
import nl.oblano.atm.data.general.BackupOptions;
import nl.oblano.atm.data.general.BackupSettings;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.gui.util.DialogSizes;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

/**
 * Backup dialog.
 */
public final class BackupDialog extends BaseDialog {

    private final BackupPanel panel;

    /**
     * Set by accept and reset to null on every showing.
     */
    private BackupSettings backupData;

    /**
     * Constructor.
     * @param window the parent window
     */
    public BackupDialog(final MainWindow window) {
        super(window);
        this.setTitleSource(TextKeys.keyOf("Title|Backup"));
        this.setResizable(true);
        this.panel = new BackupPanel(window);
        this.setOkText(TextKeys.keyOf("Button|CreateBackup"));
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());
        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        // Packed once here because the content never changes; fixing the minimum at the packed
        // size means resizing can only enlarge the dialog.
        this.pack();
        this.setMinimumSize(this.getSize());
        this.initialize(CheckKind.BACKUP.getKey());
    }

    @Override
    public String getDialogName() {
        return "BackupDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Reloading on every showing drops any option changes left in the editor from an
            // earlier, cancelled showing.
            this.panel.resetOptions();
            this.backupData = null;
        }
        super.setVisible(visible);
    }

    /**
     * @return the backup settings or {@code null} when not yet known.
     */
    public BackupSettings getBackupData() {
        return this.backupData;
    }

    @Override
    protected void accept() {
        this.backupData = this.panel.getBackupData();
        // Without a directory the dialog stays open so the user can choose one.
        if(this.backupData.getDirectory() == null) {
            Dialogs.showWarning(this, new KeyedMessage("Msg|NotSpecified", TextKeys.keyOf("Field|Directory")));
        } else {
            this.setVisible(false);
        }
    }

    private static class BackupPanel extends ChooserPanelBase {

        private final OptionsEditor optionsEditor;
        private final FileField directoryField;

        private final MainWindow window;
        /**
         * One BackupOptions instance shared with optionsEditor, which edits its items; the
         * editor's changes reach it only through apply.
         */
        private final BackupOptions options;

        /**
         * Constructor.
         * @param window the parent window
         */
        public BackupPanel(final MainWindow window) {
            super();

            this.window = window;
            this.options = new BackupOptions();
            this.optionsEditor = new OptionsEditor(TextKeys.keyOf("Header|Components"), this.options.getItems());

            this.directoryField = new FileField(40);
            final ActionButton arrowButton = new ArrowButton(DialogSizes.ARROW_BUTTON_SIZE);
            arrowButton.addActionListener(new DirectoryButtonListener(window));

            this.setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!", "[grow][grow]"));
            this.add(this.optionsEditor, "spanx, growx, pushx, wrap");
            this.add(new Label(TextKeys.keyOf("Field|Directory")));
            this.add(this.directoryField, "growx, pushx");
            this.add(arrowButton);
        }

        private void resetOptions() {
            // Copies every option value from the current family tree settings, so the defaults
            // follow those settings.
            for(final BackupOptions.Item item: BackupOptions.Item.class.getEnumConstants()) {
                this.options.setOption(item, this.window.getFamilyTreeController().getSettings().getOption(item));
            }
            // Called after the options are updated so that the editor shows the reloaded values.
            this.optionsEditor.reset();
            this.setDirectory((File)null);
        }

        /**
         * @return the backup data
         */
        public BackupSettings getBackupData() {
            // Must run before the settings are built, or changes made on screen would be missing
            // from the options.
            this.optionsEditor.apply();
            return new BackupSettings(this.options, this.directoryField.getFile());
        }

        private void setDirectory(final File directory) {
            this.directoryField.setFile(directory);
        }

        private class DirectoryButtonListener implements ActionListener {

            private final MainWindow window;
            /**
             * Created on the first click and reused on later clicks.
             */
            private BackupDirectoryChooser chooser;

            DirectoryButtonListener(final MainWindow window) {
                this.window = window;
            }

            @Override
            public void actionPerformed(final ActionEvent event) {
                if(this.chooser == null) {
                    this.chooser = new BackupDirectoryChooser(this.window);
                }
                final File directory = this.chooser.chooseDirectory();
                // A null result means no directory was chosen, so the current field value is kept.
                if(directory != null) {
                    BackupPanel.this.setDirectory(directory);
                }
            }

        }

    }

}
