package nl.oblano.application.table;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;

/**
 * Header renderer that also shows the sort order of the primary sort column with the sort icons
 * of the look and feel.
 */
class SortHeaderRenderer extends HeaderCellRenderer {

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if(table != null && table.getRowSorter() != null && column >= 0) {
            final List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();
            // Only the primary key gets an icon.
            if(!sortKeys.isEmpty() && sortKeys.get(0).getColumn() == table.convertColumnIndexToModel(column)) {
                if(sortKeys.get(0).getSortOrder() == SortOrder.ASCENDING) {
                    setIcon(UIManager.getIcon("Table.ascendingSortIcon"));
                } else if(sortKeys.get(0).getSortOrder() == SortOrder.DESCENDING) {
                    setIcon(UIManager.getIcon("Table.descendingSortIcon"));
                }
            }
        }
        return this;
    }

}
