/*
 * Collects a backup request made of the components to include and a target directory. Each time
 * the dialog is shown, the panel reloads which components the backup manager has, clears the
 * directory, and the previous result is reset to null. saveData builds a request from the
 * checklist and the directory field. If no component is checked or no directory is given, it warns
 * and stays open; otherwise it stores the request and hides. getBackup therefore returns null
 * after a cancel. The directory is chosen through a chooser that is created on first use and then
 * reused.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.FilePathTextField;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.BackupOptions;
import nl.oblano.atm.data.general.BackupRequest;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.filechooser.EmptyDirectoryChooser;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

public final class BackupDialog extends AtmDialog {

    private final BackupPanel panel;
    private BackupRequest backup;

    public BackupDialog(final MainWindow mainWindow) {

        super(mainWindow);
        setDialogTitle(Literals.literal("Title|Backup"));
        setResizable(true);
        // initialization:
        panel = new BackupPanel(mainWindow);
        // Sets temporary OK text before pack, so the packed size and the minimum size below are
        // measured with it; the action label set at the end replaces it without another pack.
        setOkText(Literals.literal("Button|CreateBackup"));
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        // layout:
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        // Fixes the minimum size to the packed size, so the resizable dialog cannot shrink below
        // its initial layout.
        setMinimumSize(getSize());
        // button text:
        setOkText(ActionType.BACKUP.getLabel());
    }

    @Override
    public String getStorageKey() {
        return "BackupDialog";
    }

    @Override
    public void setVisible(final boolean b) {
        if(b) {
            // Reloads availability on every show so it matches the current data, and resets the
            // result so that reopening and cancelling does not return an old request.
            panel.loadOptions();
            backup = null;
        }
        super.setVisible(b);
    }

    public BackupRequest getBackup() {
        return backup;
    }

    @Override
    protected void saveData() {
        final BackupRequest backup = panel.collectBackup();
        // Checks run in order, components first and then directory; the first failing check shows
        // its warning and the dialog stays open.
        if(backup.getOptions().getEnabledValues().isEmpty()) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else if(backup.getTarget() == null) {
            MessageDialogs.showWarning(this,
                                       new MessageKey("Msg|NotSpecified", Literals.literal("Field|Directory")));
        } else {
            // The field is assigned only after both checks pass; the local variable of the same
            // name shadows it until here.
            this.backup = backup;
            setVisible(false);
        }
    }

    private static class BackupPanel extends BorderedPanel {

        private final ItemList componentList;
        /**
         * The checklist edits this same object, and collectBackup passes it to each new
         * BackupRequest.
         */
        private final BackupOptions options;
        private final FilePathTextField directoryField;
        private final MainWindow app;

        public BackupPanel(final MainWindow mainWindow) {
            // initialization:
            app = mainWindow;
            options = new BackupOptions();
            componentList = new ItemList(Literals.literal("Header|Components"), options.getOptions());
            directoryField = new FilePathTextField(30);
            final LocalizedButton directoryButton = new LightToolButton(ButtonIcons.fileChooserIcon);
            directoryButton.addActionListener(new DirectoryListener(mainWindow));
            // layout:
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!", "[grow][grow]"));
            add(componentList, "spanx, growx, pushx, wrap");
            add(new ValueLabel(Literals.literal("Field|Directory")));
            add(directoryField, "growx, pushx");
            add(directoryButton);
        }

        public void loadOptions() {
            for(final BackupOptions.Item item: BackupOptions.Item.values()) {
                // An item is available only if the backup manager has it; unavailable items are
                // disabled and forced off so a stale checked value cannot enter the request, while
                // available items keep their previous value.
                final boolean available = app.getFileHandler().getBackupManager().hasItem(item);
                options.setEnabled(item, available);
                if(!available) {
                    options.setValue(item, false);
                }
            }
            // Refreshes the list so its check boxes reflect the enabled and value changes just
            // made.
            componentList.refresh();
            // Clears the directory on each show, so the user must choose a target again.
            setDirectory((File)null);
        }

        public BackupRequest collectBackup() {
            // Copies the list's check states into options before they are read; without this the
            // request would carry the values from the last load.
            componentList.applySelection();
            return new BackupRequest(options, directoryField.getFile());
        }

        private void setDirectory(final File directory) {
            directoryField.setFile(directory);
        }

        private class DirectoryListener implements ActionListener {

            private final MainWindow app;
            /**
             * Created on the first click and reused for later clicks.
             */
            private EmptyDirectoryChooser fileChooser;

            DirectoryListener(final MainWindow mainWindow) {
                app = mainWindow;
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                if(fileChooser == null) {
                    fileChooser = new EmptyDirectoryChooser(app);
                }
                final File directory = fileChooser.showDialog();
                // A null result, such as a cancelled chooser, leaves the current directory
                // unchanged.
                if(directory != null) {
                    setDirectory(directory);
                }
            }

        }

    }

}
