package nl.oblano.atm.editor.family;

import java.awt.EventQueue;

import nl.oblano.application.gui.component.TabbedPane;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.general.EntityType;
import nl.oblano.atm.ui.util.ComponentFactory;

/**
 * Base class for tabbed panes.
 */

public abstract class BaseTabbedPane extends TabbedPane {

    private final Application document;


    /**
     * Creates this tabbed pane
     *
     * @param document Parent document.
     */

    public BaseTabbedPane(final Application document) {
        this.document = document;
    }

    /**
     * Refreshes this pane later
     */

    public void refreshLater() {
        // EventQueue.invokeLater may be called from any thread. The refresh runs on the event
        // dispatch thread after the events already queued.
        EventQueue.invokeLater(() -> ComponentFactory.refresh(this));
    }

    /**
     * Sets the selected record.
     *
     * @param record Selected record.
     */

    public abstract void setRecord(EntityType record);

    /////////////////////////////
    // Protected Helper Methods
    /////////////////////////////

    /**
     * Updates this pane for filled or empty content; an empty pane selects its first tab.
     *
     * @param filled Filled, or not.
     */

    protected void setModified(final boolean filled) {
        // Filled content asks the edit controller to update the view. Empty content only moves the
        // selection back to the first tab.
        if (filled) {
            document.getEditController().updateView();
        }
        else {
            setSelectedIndex(0);
        }
    }

}
