/*
 * Renders each header cell with one shared label, which is reset and returned on every call. Each
 * call copies the header's colours and font when a header exists, then sets the text, icon and
 * border.
 */
package nl.oblano.application.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Renderer for the column headers of a table: the column name centred, in the colours and font
 * of the table header.
 */
class HeaderCellRenderer extends DefaultTableCellRenderer {

    HeaderCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                   final boolean hasFocus, final int row, final int column) {
        // With a null table, or a table without a header, the colours and font from the previous
        // call stay in place.
        final JTableHeader header = table == null ? null : table.getTableHeader();
        if(header != null) {
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        }
        setText(value == null ? "" : value.toString());
        // The same instance paints every header cell, so the icon and border are reset on each
        // call.
        setIcon(null);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }

}
