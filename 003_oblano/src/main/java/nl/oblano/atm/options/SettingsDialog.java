/*
 * Builds the application's settings dialog from five settings panels and keeps its help button
 * pointing at the topic of the panel on show. The constructor adds the panels and sets the general
 * settings topic. It then finds the tabbed pane among the content pane's components and attaches a
 * listener that swaps the help topic whenever the selected tab changes.
 */
package nl.oblano.atm.options;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.oblano.application.gui.dialogs.ColorSettingsPanel;
import nl.oblano.application.gui.dialogs.ShortcutSettingsPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;

/**
 * This is the settings dialog.
 */
public final class SettingsDialog extends nl.oblano.application.gui.dialogs.SettingsDialog {

    /**
     * Creates a new settings dialog.
     *
     * @param mainWindow  parent window
     */
    public SettingsDialog(final MainWindow mainWindow) {
        super(mainWindow);
        addSettingsPanel(new FamilyTreePanel(mainWindow));
        addSettingsPanel(new ReportingSettingsPanel(mainWindow));
        addSettingsPanel(new ProgramSettingsPanel(mainWindow));
        addSettingsPanel(new ShortcutSettingsPanel(mainWindow));
        addSettingsPanel(new ColorSettingsPanel(mainWindow));
        // Starts with the general settings topic; the tab listener replaces it once another tab is
        // selected.
        addHelpButton(CheckKind.SETTINGS.getHelpTopic());

        // Searches only the direct children of the content pane and stops at the first tabbed
        // pane; if none is found, no listener is added and the help topic stays fixed.
        for(Component component : getContentPane().getComponents()) {
            if(component instanceof JTabbedPane) {
                ((JTabbedPane)component).addChangeListener(new TabChangeListener());
                break;
            }
        }

    }

    /**
     * Listener for changes of the tabbed pane.
     */
    private class TabChangeListener implements ChangeListener {

        @Override
        public void stateChanged(final ChangeEvent event) {
            // Picks the topic by the type of the selected panel; a tab matching none of the five
            // types leaves the current help button as it is.
            final JTabbedPane source = (JTabbedPane)event.getSource();
            if(source.getSelectedComponent() instanceof FamilyTreePanel) {
                addHelpButton(CheckKind.SETTINGS_FAMILY_TREE.getHelpTopic());
            } else if(source.getSelectedComponent() instanceof ReportingSettingsPanel) {
                addHelpButton(CheckKind.SETTINGS_REPORTING.getHelpTopic());
            } else if(source.getSelectedComponent() instanceof ProgramSettingsPanel) {
                addHelpButton(CheckKind.SETTINGS_BEHAVIOR.getHelpTopic());
            } else if(source.getSelectedComponent() instanceof ShortcutSettingsPanel) {
                addHelpButton(CheckKind.SETTINGS_SHORTCUTS.getHelpTopic());
            } else if(source.getSelectedComponent() instanceof ColorSettingsPanel) {
                addHelpButton(CheckKind.SETTINGS_COLORS.getHelpTopic());
            }
        }
    }

}
