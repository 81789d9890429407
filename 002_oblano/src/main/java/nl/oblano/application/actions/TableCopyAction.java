package nl.oblano.application.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nl.oblano.application.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Action that copies the rows of a table to the clipboard as tab separated
 * text: the selected rows, or all rows when none is selected.
 */
public class TableCopyAction extends WindowAction {

    private final JTable table;

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     * @param table  the table
     */
    public TableCopyAction(final MainWindow window, final JTable table) {
        super(window);
        this.table = table;
        setName(Literals.literal("Action|Table|Copy"));
        setTooltip(Literals.literal("Action|Table|Copy"));
        setActionCommand("TableCopyAction");
        table.getModel().addTableModelListener(new RowCountListener(this, table));
        setEnabled(table.getRowCount() > 0);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final StringSelection text = new StringSelection(getTableText(table));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
    }

    /**
     * Returns the text of a table: a line with the column names, then one line per
     * row, the cells separated by tabs, in the order of the view. Only the selected
     * rows are included, or all rows when none is selected.
     *
     * @param table the table
     * @return the text of the table
     */
    static String getTableText(final JTable table) {
        final StringBuilder text = new StringBuilder();
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (column > 0) {
                text.append('\t');
            }
            text.append(table.getColumnName(column));
        }
        text.append('\n');
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            rows = new int[table.getRowCount()];
            for (int row = 0; row < rows.length; row++) {
                rows[row] = row;
            }
        }
        for (final int row: rows) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                if (column > 0) {
                    text.append('\t');
                }
                final Object value = table.getValueAt(row, column);
                text.append(value == null ? "" : value.toString());
            }
            text.append('\n');
        }
        return text.toString();
    }

    /**
     * Enables an action only while its table has rows.
     */
    static class RowCountListener implements TableModelListener {

        private final AppAction action;
        private final JTable table;

        RowCountListener(final AppAction action, final JTable table) {
            this.action = action;
            this.table = table;
        }

        @Override
        public void tableChanged(final TableModelEvent e) {
            action.setEnabled(table.getRowCount() > 0);
        }

    }

}
