/*
 * Flips the selected state of each table row, and is enabled only while the table has rows, as a
 * listener on the table model rechecks the count.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import nl.oblano.application.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Action that inverts the row selection of a table.
 */
public class InvertSelectionAction extends WindowAction {

    private final JTable table;

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     * @param table  the table
     */
    public InvertSelectionAction(final MainWindow window, final JTable table) {
        super(window);
        this.table = table;
        setName(Literals.literal("Action|Table|InvertSelection"));
        setTooltip(Literals.literal("Action|Table|InvertSelection"));
        setActionCommand("TableInvertSelectionAction");
        table.getModel().addTableModelListener(new TableCopyAction.RowCountListener(this, table));
        setEnabled(table.getRowCount() > 0);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ListSelectionModel selection = table.getSelectionModel();
        // Marking the selection as adjusting lets listeners treat the per-row changes as one
        // change, ended when the flag is cleared below.
        selection.setValueIsAdjusting(true);
        // Each view row is toggled by index: with rows 0 to 3 and only row 1 selected, rows 0, 2
        // and 3 end selected.
        for (int row = 0; row < table.getRowCount(); row++) {
            if (selection.isSelectedIndex(row)) {
                selection.removeSelectionInterval(row, row);
            } else {
                selection.addSelectionInterval(row, row);
            }
        }
        selection.setValueIsAdjusting(false);
    }

}
