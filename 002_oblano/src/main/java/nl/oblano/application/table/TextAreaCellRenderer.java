/*
 * Renders cell text in a word-wrapping text area and resizes the table row so the tallest wrapped
 * cell in it fits. Each render measures the preferred height at the column's current width,
 * records it in rowHeights by row and column, and sets the row to the largest recorded height. A
 * cell is never given less than the table's default row height.
 */
package nl.oblano.application.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer. Its height is adjusted so that the whole text fits in the cell.
 */
public class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {

    // Private static fields
    private static final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

    // Private fields
    private final List<List<Integer>> rowHeights;
    /**
     * Colours set from outside; rendering uses the super setters so selection and focus colours
     * never overwrite these.
     */
    private Color foreground;
    private Color background;

    /**
     * Constructor.
     */
    public TextAreaCellRenderer() {
        super();
        rowHeights = new ArrayList<>();
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
        setBackground(UIManager.getColor("Table.background"));
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        if (isSelected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            // Without a stored colour the look and feel's table colours are used.
            super.setForeground((foreground != null) ? foreground : UIManager.getColor("Table.foreground"));
            super.setBackground((background != null) ? background : UIManager.getColor("Table.background"));
        }
        setFont(table.getFont());
        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            // A focused cell that is editable takes the look and feel's focus-cell colours over
            // the colours set above.
            if (table.isCellEditable(row, column)) {
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        } else {
            setBorder(emptyBorder);
        }
        if (value != null) {
            setText(value.toString());
        } else {
            setText("");
        }
        // Measured after setText, so the height reflects the text of this cell.
        adjustRowHeight(table, row, column);
        return this;
    }

    @Override
    public void setForeground(final Color fg) {
        super.setForeground(fg);
        foreground = fg;
    }

    @Override
    public void setBackground(final Color bg) {
        super.setBackground(bg);
        background = bg;
    }

    // -----------------------------------------------------------------
    //  Private methods
    // -----------------------------------------------------------------

    private void adjustRowHeight(final JTable table, final int row, final int column) {
        final int cellWidth = table.getColumnModel().getColumn(column).getWidth();
        // Fixing the width at the column width, with a large height, makes the preferred height
        // the height of the text wrapped at that width.
        setSize(new Dimension(cellWidth, 1000));
        int prefH = getPreferredSize().height;
        // Example: with a table row height of 16 and a single short line measuring 12, prefH
        // becomes 16.
        if (prefH < table.getRowHeight()) {
            prefH = table.getRowHeight();
        }
        while (rowHeights.size() <= row) {
            // The argument is only an initial capacity; the inner list is filled up with zeros
            // below.
            rowHeights.add(new ArrayList(column));
        }
        final List<Integer> list = rowHeights.get(row);
        while (list.size() <= column) {
            // Zeros for columns not yet rendered don't affect the maximum.
            list.add(0);
        }
        list.set(column, prefH);
        // Example: with recorded heights [16, 48, 32] and column 0 now measuring 20, the row
        // height becomes 48.
        int maxH = prefH;
        for (final int h: list) {
            if (maxH < h) {
                maxH = h;
            }
        }
        // Only resizes when the height differs, so rendering an unchanged row doesn't resize it
        // again.
        if (table.getRowHeight(row) != maxH) {
            table.setRowHeight(row, maxH);
        }
    }

}
