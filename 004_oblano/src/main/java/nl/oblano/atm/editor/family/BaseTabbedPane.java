package nl.oblano.atm.editor.family;

import java.awt.EventQueue;

import nl.oblano.application.swing.components.ValueTabbedPane;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.RecordType;
import nl.oblano.atm.ui.PanelManager;

/**
 * Base class for tabbed panes.
 */

public abstract class BaseTabbedPane extends ValueTabbedPane {

    private final MainWindow mainWindow;


    /**
     * Creates this tabbed pane
     *
     * @param mainWindow Parent window.
     */

    public BaseTabbedPane(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    /**
     * Refreshes this pane later
     */

    public void refreshLater() {
        // EventQueue.invokeLater may be called from any thread. The refresh runs on the event
        // dispatch thread after the events already queued.
        EventQueue.invokeLater(() -> PanelManager.refresh(this));
    }

    /**
     * Sets the selected record.
     *
     * @param record Selected record.
     */

    public abstract void selectTab(RecordType record);

    /////////////////////////////
    // Protected Helper Methods
    /////////////////////////////

    /**
     * Updates this pane for filled or empty content; an empty pane selects its first tab.
     *
     * @param filled Filled, or not.
     */

    protected void setPersonSelected(final boolean filled) {
        // Filled content asks the edit controller to update the view. Empty content only moves the
        // selection back to the first tab.
        if (filled) {
            mainWindow.getTreeView().refresh();
        }
        else {
            setSelectedIndex(0);
        }
    }

}
