/*
 * Tabbed settings dialog in which each panel given to addPanel becomes a tab. Every time the
 * dialog is shown, all panels reload. On OK, all panels are reset and then applied in order. Only
 * if none throws are the settings saved and the dialog hidden. An exception is shown to the user
 * and leaves the dialog open.
 */
package nl.oblano.application.settings;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.view.components.ButtonBar;
import nl.oblano.application.view.components.TabbedPane;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.util.AppException;
import nl.oblano.text.TextKeys;

public class SettingsDialog extends ButtonDialog {

    private final SettingsPanelContainer panel;
    /**
     * The dialog is packed and given a minimum size on its first showing only. Later showings are
     * not repacked, so a size the user set by resizing is kept.
     */
    private boolean sized;

    public SettingsDialog(final ApplicationWindow window) {
        super(window);
        setTitleSource(TextKeys.keyOf("Title|Settings"));
        setResizable(true);
        panel = new SettingsPanelContainer();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getDialogName() {
        return "SettingsDialog";
    }

    @Override
    public void setVisible(final boolean value) {
        if(value) {
            // Loading runs before the first pack, so pack measures the loaded content.
            panel.loadAll();
            if(!sized) {
                pack();
                setMinimumSize(getSize());
                sized = true;
            }
        }
        super.setVisible(value);
    }

    public void addPanel(final SettingsPanel panel) {
        this.panel.addPanel(panel);
    }

    public List<SettingsPanel> getPanels() {
        return panel.getPanels();
    }

    public void selectPanel(final SettingsPanel panel) {
        this.panel.setSelectedComponent(panel);
    }

    @Override
    protected void accept() {
        if(validateAndSave()) {
            updateTitle().saveSettings();
            setVisible(false);
        }
    }

    /**
     * The wait cursor covers the reset and apply pass. The finally block restores the default
     * cursor even when a panel throws.
     */
    private boolean validateAndSave() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            panel.validateAll();
            return true;
        } catch(Exception e) {
            Dialogs.showException(this, e);
            return false;
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private static class SettingsPanelContainer extends TabbedPane {

        private final List<SettingsPanel> panels;

        SettingsPanelContainer() {
            super();
            panels = new ArrayList<>();
        }

        public void addPanel(final SettingsPanel panel) {
            panels.add(panel);
            addTab(panel.getTitle(), panel);
        }

        public List<SettingsPanel> getPanels() {
            // Returns a copy, so callers cannot change the list that loadAll and validateAll walk.
            return new ArrayList<>(panels);
        }

        public void loadAll() {
            for(final SettingsPanel panel : panels) {
                panel.load();
            }
        }

        /**
         * Every reset runs before any apply. An exception stops the loop, so panels already
         * applied stay applied while the later ones are skipped.
         */
        public void validateAll() throws AppException {
            for(final SettingsPanel panel: panels) {
                panel.reset();
            }
            for(final SettingsPanel panel: panels) {
                panel.apply();
            }
        }

    }

}
