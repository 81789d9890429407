/*
 * Extends EditMessageAction with state taken from the application settings: the selected flag and
 * the edit and undo/redo colors. These are loaded on construction and reloaded whenever a
 * PropertyEvent reaches handleEvent.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import nl.oblano.application.actions.ToggleAction;
import nl.oblano.application.data.ApplicationSettings.PropertyEvent;
import nl.oblano.atm.MainWindow;

/**
 * This class represents the edit action that can be toggled on or off.
 */
public final class ToggleEditModeAction extends EditMessageAction {

    private final MainWindow mainWindow;

    public ToggleEditModeAction(final MainWindow mainWindow) {

        super(mainWindow);
        this.mainWindow = mainWindow;

        // Runs after mainWindow is assigned, because updateSettings reads the settings through it.
        updateSettings();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The fact editor is refreshed before the inherited toggle handling runs.
        this.mainWindow.getFactEditor().refresh();
        super.actionPerformed(e);
    }

    @Override
    public void handleEvent(final EventObject event) {

        super.handleEvent(event);

        if(event instanceof PropertyEvent) {
            updateSettings();
        }

    }

    private void updateSettings() {
        setSelected(this.mainWindow.getSettings().getOptionValue("Show.EditMessage"));
        setEditColor(this.mainWindow.getSettings().getColor("Color.EditMessage"));
        setUndoRedoColor(this.mainWindow.getSettings().getColor("Color.UndoRedoMessage"));
    }

}
