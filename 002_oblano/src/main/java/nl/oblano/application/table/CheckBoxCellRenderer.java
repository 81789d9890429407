/*
 * Renders a boolean cell as a centred check box in a panel. Selected rows take the table's
 * selection colours; other rows take colours set through setForeground and setBackground, or the
 * table's own when none were set. The focused cell gets the look and feel's focus border, others a
 * 1-pixel empty border.
 */
package nl.oblano.application.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import nl.oblano.application.swing.components.TooltipPanel;

/**
 * CheckBoxCellRenderer is a renderer for boolean values in a table.
 */
public class CheckBoxCellRenderer extends TooltipPanel implements TableCellRenderer  {

    // Private static fields
    private static final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);

    // Private fields
    private final JCheckBox checkBox;
    /**
     * Colours set from outside; rendering uses the super setters so per-cell selection colours
     * never overwrite these.
     */
    private Color foreground;
    private Color background;

    /**
     * Constructor.
     */
    public CheckBoxCellRenderer() {
        super(new BorderLayout(0, 0));
        checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setBorder(null);
        add(checkBox);
    }

    @Override
    public void updateUI() {
        // Resets the background to Table.background, which also becomes the stored background
        // colour.
        super.updateUI();
        setBackground(UIManager.getColor("Table.background"));
    }

    @Override
    public void setForeground(final Color fg) {
        super.setForeground(fg);
        // Guards calls made before the constructor has assigned checkBox.
        if(checkBox != null) {
            checkBox.setForeground(fg);
        }
        foreground = fg;
    }

    @Override
    public void setBackground(final Color bg) {
        super.setBackground(bg);
        if(checkBox != null) {
            checkBox.setBackground(bg);
        }
        background = bg;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected,
                                                   final boolean hasFocus, final int row, final int column) {

        Color fg, bg;

        if(selected) {
            fg = table.getSelectionForeground();
            bg = table.getSelectionBackground();
        } else {
            if(foreground == null) {
                fg = table.getForeground();
            } else {
                fg = foreground;
            }
            if(background == null) {
                bg = table.getBackground();
            } else {
                bg = background;
            }
        }

        // The super setters are used so the stored colours stay unchanged for the next, unselected
        // cell.
        super.setForeground(fg);
        checkBox.setForeground(fg);
        super.setBackground(bg);
        checkBox.setBackground(bg);
        // A null value shows an unchecked box; any other value must be a Boolean.
        checkBox.setSelected(value != null && (boolean)value);

        if(hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(emptyBorder);
        }

        return this;
    }

}
