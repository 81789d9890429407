/*
 * Shows the settings dialog with behaviour, shortcut and colour panels for the log viewer.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.SettingsAction;
import nl.oblano.application.settings.ColorsPanel;
import nl.oblano.application.settings.SettingsDialog;
import nl.oblano.application.settings.ShortcutPanel;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.logviewer.settings.BehaviorPanel;

/**
 * Action to show the settings dialog.
 */
public class ViewTableColumnsAction extends SettingsAction {

    private final MainWindow logViewer;

    private SettingsDialog dialog;

    public ViewTableColumnsAction(final MainWindow logViewer) {
        super(logViewer);
        this.logViewer = logViewer;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The dialog and its three panels are built only on first use. This means panels are added
        // once, and later calls just show the same dialog again.
        if (dialog == null) {
            dialog = new SettingsDialog(logViewer);
            dialog.addPanel(new BehaviorPanel(logViewer));
            dialog.addPanel(new ShortcutPanel(logViewer));
            dialog.addPanel(new ColorsPanel(logViewer));
        }
        dialog.setVisible(true);
    }

}
