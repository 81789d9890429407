package nl.oblano.application.table;

import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer for a list value: the elements are shown one below the other. The row is made
 * high enough to show all elements.
 */
public class ListValueRenderer extends JList<Object> implements TableCellRenderer {

    private static final Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    public ListValueRenderer() {
        this(new DefaultListCellRenderer());
    }

    /**
     * @param elementRenderer the renderer for the single elements
     */
    @SuppressWarnings("unchecked")
    public ListValueRenderer(final ListCellRenderer<?> elementRenderer) {
        super();
        setCellRenderer((ListCellRenderer<Object>) elementRenderer);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        if(value instanceof List<?> list) {
            setListData(list.toArray());
        } else if(value == null) {
            setListData(new Object[0]);
        } else {
            setListData(new Object[]{value});
        }
        if(isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setFont(table.getFont());
        if(hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(emptyBorder);
        }
        // The row only grows here; another column of the same row may need the larger height.
        final int height = getPreferredSize().height;
        if(height > table.getRowHeight(row)) {
            table.setRowHeight(row, height);
        }
        return this;
    }

}
