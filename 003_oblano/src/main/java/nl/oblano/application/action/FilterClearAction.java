/*
 * Binds a find-previous action to one data table. Running it calls the table's findPrevious, and
 * it is enabled only while the table has items and a filter. One listener is registered for both
 * table model changes and the table's data events, so either source recomputes the enabled state.
 * The name, icon and accelerators come from FindPreviousAction.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.table.DataTable;
import nl.oblano.event.ColorListener;

public final class FilterClearAction extends FindPreviousAction {

    private final DataTable<?> table;


    /**
     * Constructor.
     */
    public FilterClearAction(final ApplicationWindow owner, final DataTable<?> table) {
        // The parent constructor sets the name, tooltip, icon and accelerators before the
        // listeners are attached.
        super(owner);
        this.table = table;
        final Listener listener = new Listener();
        table.getModel().addTableModelListener(listener);
        table.addDataListener(listener);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        table.findPrevious();
    }

    // --- Private Methods --------------------------------------------------------------------------------------------

    private void updateEnabled() {
        // An empty item list disables the action even when a filter is set.
        setEnabled(!table.getItems().isEmpty() && table.hasFilter());
    }

    // --- Inner Classes ----------------------------------------------------------------------------------------------

    private class Listener implements TableModelListener, ColorListener {

        @Override
        public void eventOccurred(final EventObject e) {
            updateEnabled();
        }

        @Override
        public void tableChanged(final TableModelEvent e) {
            updateEnabled();
        }

    }

}
