package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import nl.oblano.application.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Action that clears the row selection of a table.
 */
public class ClearSelectionAction extends WindowAction {

    private final JTable table;

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     * @param table  the table
     */
    public ClearSelectionAction(final MainWindow window, final JTable table) {
        super(window);
        this.table = table;
        setName(Literals.literal("Action|Table|ClearSelection"));
        setTooltip(Literals.literal("Action|Table|ClearSelection"));
        setActionCommand("TableClearSelectionAction");
        table.getModel().addTableModelListener(new TableCopyAction.RowCountListener(this, table));
        setEnabled(table.getRowCount() > 0);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        table.clearSelection();
    }

}
