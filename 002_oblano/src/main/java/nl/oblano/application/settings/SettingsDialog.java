/*
 * Hosts the settings panels as tabs above OK and Cancel buttons. Each panel reloads from the
 * settings every time the dialog is shown, so edits left from a cancelled visit are dropped. OK
 * validates all panels, then saves all of them, then saves the application state and closes. If
 * any panel's validation or save throws, the exception is shown in a message dialog and this
 * dialog stays open.
 */
package nl.oblano.application.settings;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.MainWindow;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueTabbedPane;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

public class SettingsDialog extends AppDialog {

    private final SettingsTabs tabs;

    private boolean initialized;

    public SettingsDialog(final MainWindow owner) {
        super(owner);
        setDialogTitle(Literals.literal("Title|Settings"));
        setResizable(true);
        this.tabs = new SettingsTabs();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(tabs, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getStorageKey() {
        return "SettingsDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Reloading on every show discards edits that were left when the dialog was last
            // cancelled.
            tabs.loadPanels();
            if (!initialized) {
                // Packing only on the first show sets the minimum size to what the panels needed
                // at that time; later shows leave the current size alone.
                pack();
                setMinimumSize(getSize());
                initialized = true;
            }
        }
        super.setVisible(visible);
    }

    public void addPanel(final SettingsPanel panel) {
        tabs.addPanel(panel);
    }

    public List<SettingsPanel> getPanels() {
        return tabs.getPanels();
    }

    public void selectPanel(final SettingsPanel panel) {
        tabs.setSelectedComponent(panel);
    }

    @Override
    protected void saveData() {
        if (applySettings()) {
            getApplication().saveState();
            setVisible(false);
        }
    }

    /**
     * Shows the wait cursor while saving and restores the default cursor in finally, after success
     * or failure alike.
     */
    private boolean applySettings() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            tabs.savePanels();
            return true;
        } catch (final Exception e) {
            MessageDialogs.showException(this, e);
            return false;
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private static class SettingsTabs extends ValueTabbedPane {

        private final List<SettingsPanel> panels;

        SettingsTabs() {
            this.panels = new ArrayList<>();
        }

        public void addPanel(final SettingsPanel panel) {
            panels.add(panel);
            addNamedTab(panel.getTitle(), panel);
        }

        public List<SettingsPanel> getPanels() {
            // Returns a copy, so changing the returned list does not change the tabs.
            return new ArrayList<>(panels);
        }

        public void loadPanels() {
            for (final SettingsPanel panel: panels) {
                panel.load();
            }
        }

        public void savePanels() throws AppException {
            // Every panel is validated before any is saved, so one invalid panel stops the whole
            // save; an exception from a later save still leaves the earlier panels saved.
            for (final SettingsPanel panel: panels) {
                panel.validateInput();
            }
            for (final SettingsPanel panel: panels) {
                panel.save();
            }
        }

    }

}
