/*
 * Assembles the program's settings dialog from five panels and keeps the help manual entry in step
 * with the visible tab. The constructor adds the panels through the base dialog and sets the
 * general settings manual item. It then attaches TabChangeListener to the first JTabbedPane among
 * the content pane's direct children, and the listener maps the selected panel's type to its own
 * manual item.
 */
package nl.oblano.atm.settings;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.oblano.application.settings.ColorsPanel;
import nl.oblano.application.settings.ShortcutPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.view.preferences.FamilyTreeDirectoryPanel;
import nl.oblano.atm.view.preferences.PreferencesPanel;

/**
 * This class represents the settings dialog of the program.
 */

public final class SettingsDialog extends nl.oblano.application.settings.SettingsDialog {

    /**
     *
     * @param mainWindow the main window of the program
     */
    public SettingsDialog(final MainWindow mainWindow) {
        super(mainWindow);

        // Adds the panels:
        addPanel(new FamilyTreeDirectoryPanel(mainWindow));
        addPanel(new ReportingSettingsPanel(mainWindow));
        addPanel(new PreferencesPanel(mainWindow));
        addPanel(new ShortcutPanel(mainWindow));
        addPanel(new ColorsPanel(mainWindow));

        // Stays in effect until the selected tab changes, since only a change event triggers the
        // listener.
        setManualItem(ActionType.SETTINGS.getManualItem());
        // Only direct children of the content pane are searched. If no JTabbedPane is among them,
        // no listener is attached and the manual item stays at SETTINGS.
        for (final Component component: getContentPane().getComponents()) {
            if (component instanceof JTabbedPane) {
                ((JTabbedPane)component).addChangeListener(new TabChangeListener());
                break;
            }
        }
    }

    private class TabChangeListener implements ChangeListener {

        @Override
        public void stateChanged(final ChangeEvent event) {

            final JTabbedPane pane = (JTabbedPane)event.getSource();
            // Matches on panel type in order; a selected component of any other type leaves the
            // manual item as it was.
            if (pane.getSelectedComponent() instanceof FamilyTreeDirectoryPanel) {
                setManualItem(ActionType.SETTINGS_FAMILY_TREE.getManualItem());
            } else if (pane.getSelectedComponent() instanceof ReportingSettingsPanel) {
                setManualItem(ActionType.SETTINGS_REPORTING.getManualItem());
            } else if (pane.getSelectedComponent() instanceof PreferencesPanel) {
                setManualItem(ActionType.SETTINGS_BEHAVIOR.getManualItem());
            } else if (pane.getSelectedComponent() instanceof ShortcutPanel) {
                setManualItem(ActionType.SETTINGS_SHORTCUTS.getManualItem());
            } else if (pane.getSelectedComponent() instanceof ColorsPanel) {
                setManualItem(ActionType.SETTINGS_COLORS.getManualItem());
            }
        }

    }

}
