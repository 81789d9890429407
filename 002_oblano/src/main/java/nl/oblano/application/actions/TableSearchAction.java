package nl.oblano.application.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.table.ExtendedTable;
import nl.oblano.application.ui.ErrorHandler;
import nl.oblano.messages.Translator;

public final class TableSearchAction extends TableSearchBaseAction {

    private final ExtendedTable<?> table;

    /**
     * Creates a new instance.
     *
     * @param application the application
     * @param table       the table
     */
    public TableSearchAction(final MainWindow application, final ExtendedTable<?> table) {
        super(application);
        this.table = table;
        table.getModel().addTableModelListener(new ModelChangeListener());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (table.getTopLevelAncestor() instanceof Window owner) {

            // Get text filter
            final TextFilter filter = ErrorHandler.getTextFilter(owner);
            if (filter == null) {
                return;
            }

            // Select the next item that matches.
            if (table.selectNextMatch(filter)) {
                table.grabFocus();
            } else {
                if (owner instanceof final MainWindow mainWindow) {
                    ErrorHandler.showInformation(mainWindow, Translator.literal("Msg|NoMatchFound"));
                } else if (owner instanceof final AppDialog dialog) {
                    ErrorHandler.showInformation(dialog, Translator.literal("Msg|NoMatchFound"));
                }
            }

        }
    }

    private void updateEnabled() {
        setEnabled(!table.getRows().isEmpty());
    }


    // Inner classes

    private class ModelChangeListener implements TableModelListener {

        @Override
        public void tableChanged(final TableModelEvent e) {
            updateEnabled();
        }

    }

}
