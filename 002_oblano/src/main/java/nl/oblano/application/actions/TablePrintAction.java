/*
 * Prints a table with Swing's own table printing, and is enabled only while the table has rows, as
 * a listener on the table model rechecks the count on each model change.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Action that prints a table.
 */
public class TablePrintAction extends WindowAction {

    private final JTable table;

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     * @param table  the table
     */
    public TablePrintAction(final MainWindow window, final JTable table) {
        super(window);
        this.table = table;
        setName(new EllipsisMessage("Action|Table|Print"));
        setTooltip(Literals.literal("Action|Table|Print"));
        setActionCommand("TablePrintAction");
        table.getModel().addTableModelListener(new TableCopyAction.RowCountListener(this, table));
        // The listener covers later changes only, so this sets the first state and an empty table
        // starts disabled.
        setEnabled(table.getRowCount() > 0);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            table.print();
        } catch (final Exception ex) {
            // A failure while printing is shown to the user in a dialog instead of propagating.
            MessageDialogs.showException(getWindow(), ex);
        }
    }

}
