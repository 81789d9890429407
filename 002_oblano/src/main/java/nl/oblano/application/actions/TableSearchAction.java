/*
 * Asks the user for a text filter and selects the next table row that matches, focusing the table
 * on success and otherwise showing a no-match message. The prompt and message are owned by the
 * window that contains the table; when the table has no Window ancestor, performing the action
 * does nothing. A model listener keeps the action enabled only while the table holds items.
 */
package nl.oblano.application.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.Literals;

public final class TableSearchAction extends TableSearchBaseAction {

    private final DataTable<?> table;

    /**
     * Creates a new instance.
     *
     * @param application the application
     * @param table       the table
     */
    public TableSearchAction(final MainWindow application, final DataTable<?> table) {
        super(application);
        this.table = table;
        table.getModel().addTableModelListener(new ModelChangeListener());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (table.getTopLevelAncestor() instanceof Window owner) {

            // Get text filter
            final TextFilter filter = MessageDialogs.getTextFilter(owner);
            // A null filter means the prompt was dismissed, so the search stops.
            if (filter == null) {
                return;
            }

            // Select the next item that matches.
            if (table.findNextMatch(filter)) {
                table.grabFocus();
            } else {
                // The no-match message appears only when the owner is the main window or an app
                // dialog; any other window type gets no message.
                if (owner instanceof final MainWindow mainWindow) {
                    MessageDialogs.showInformation(mainWindow, Literals.literal("Msg|NoMatchFound"));
                } else if (owner instanceof final AppDialog dialog) {
                    MessageDialogs.showInformation(dialog, Literals.literal("Msg|NoMatchFound"));
                }
            }

        }
    }

    private void updateEnabled() {
        setEnabled(!table.getItems().isEmpty());
    }


    // Inner classes

    private class ModelChangeListener implements TableModelListener {

        @Override
        public void tableChanged(final TableModelEvent e) {
            updateEnabled();
        }

    }

}
