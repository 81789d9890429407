/*
 * Moves the table back to its previous match through findPrevious and keeps itself enabled only
 * while the table has items and a filter. One listener watches both the table model and the
 * table's data events, so the enabled state is recomputed when rows change or a data event is
 * posted.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nl.oblano.application.MainWindow;
import nl.oblano.application.table.DataTable;
import nl.oblano.event.EventListener;

public final class TableSelectionAction extends TableSelectionBaseAction {

    private final DataTable<?> table;

    /**
     * Creates a new instance.
     *
     * @param application the application
     * @param table       the table
     */
    public TableSelectionAction(final MainWindow application, final DataTable<?> table) {
        super(application);
        this.table = table;
        final ModelChangeListener listener = new ModelChangeListener();
        table.getModel().addTableModelListener(listener);
        table.addDataListener(listener);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        table.findPrevious();
    }

    private void updateEnabled() {
        // For example, a table with rows but no filter leaves the action disabled.
        setEnabled(!table.getItems().isEmpty() && table.hasFilter());
    }


    // Inner classes

    private class ModelChangeListener implements TableModelListener, EventListener {

        @Override
        public void tableChanged(final TableModelEvent e) {
            updateEnabled();
        }

        @Override
        public void handleEvent(final EventObject event) {
            updateEnabled();
        }

    }

}
