/*
 * Opens the settings dialog with a PreferencesPanel added. The dialog is built on the first call
 * and kept, so later calls show the same instance.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.SettingsAction;
import nl.oblano.application.settings.SettingsDialog;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.preferences.PreferencesPanel;

/**
 * Shows the settings dialog: language and fonts.
 */
public final class OptionsAction extends SettingsAction {

    private final MainWindow application;

    private SettingsDialog dialog;

    public OptionsAction(final MainWindow application) {
        super(application);
        this.application = application;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Creating the dialog lazily means addPanel runs once, not on every showing.
        if (dialog == null) {
            dialog = new SettingsDialog(application);
            dialog.addPanel(new PreferencesPanel());
        }
        dialog.setVisible(true);
    }

}
