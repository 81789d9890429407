/*
 * Builds a Swing table from a TableConfig. The config supplies the columns, rows, selection
 * settings and sort column, plus a mouse listener whose action also becomes the Enter key binding.
 * Cell text colour is chosen per row: the error colour, else the warning colour, and for person
 * rows the ancestor highlighter colour in the first two model columns when highlighting is on.
 */
package nl.oblano.atm.facts.model;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.table.ColumnTable;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.ListValueRenderer;
import nl.oblano.application.table.RecordRowSorter;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CellValue;
import nl.oblano.atm.filter.AncestorColorHighlighter;

/**
 * Table with records.
 */
public final class RecordTable<T extends TableRow> extends ColumnTable<T> {


    private final TableConfig<T> config;
    /**
     * Taken from the main window's file handler; supplies the error and warning colours as well as
     * the per-person highlight colours.
     */
    private final AncestorColorHighlighter resources;


    public RecordTable(final MainWindow mainWindow, final TableConfig<T> config) {

        super(new RecordTableModel<>(config));

        this.config = config;
        this.resources = mainWindow.getFileHandler().getHighlighter();

        setVisibleRowCount(10);

        // Each flag is copied from the config once, so changing the config after construction does
        // not reach the table.
        setEnabled(config.isEnabled());
        setRowSelectionAllowed(config.isRowSelectionAllowed());
        setColumnSelectionAllowed(config.isColumnSelectionAllowed());
        setSelectionMode(config.getSelectionMode());
        setResizeMode(DataTable.FIT_MODE);

        // A sort column of 0 or less means no sorting.
        if (config.isSortable()) {
            setRowSorter(new RecordRowSorter<>(getRecordModel(), config.getSortColumn()));
        }

        // Set the label alignment
        final JLabel integerRenderer = (JLabel)getDefaultRenderer(Integer.class);
        // JTable right-aligns numbers by default; this moves Integer cells to the leading edge and
        // the top.
        integerRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        integerRenderer.setVerticalAlignment(SwingConstants.TOP);
        final JLabel textRenderer = (JLabel)getDefaultRenderer(String.class);
        textRenderer.setVerticalAlignment(SwingConstants.TOP);
        final JLabel objectRenderer = (JLabel)getDefaultRenderer(Object.class);
        objectRenderer.setVerticalAlignment(SwingConstants.TOP);

        setDefaultRenderer(List.class, new ListValueRenderer());

        // CellValue cells get their own renderer aligned to the trailing edge, unlike the other
        // value types.
        final JLabel cellValueRenderer = new DefaultTableCellRenderer();
        cellValueRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        setDefaultRenderer(CellValue.class, (TableCellRenderer)cellValueRenderer);

        applyColumnSettings(config.getColumns());

        // The config may return null, which leaves the table without mouse or Enter handling.
        final ActionMouseListener mouseListener = config.createMouseListener(mainWindow, this);
        if (mouseListener != null) {

            addMouseListener(mouseListener);

            final AppAction action = mouseListener.getAction();
            if (action != null) {
                // Enter runs the same action as a double-click. Swing checks isEnabled before it
                // runs the action, so a reloadable action is reloaded there, as a double-click does,
                // and the check and the action see the current selection.
                getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), action.getActionCommand());
                getActionMap().put(action.getActionCommand(), new AbstractAction() {
                    @Override
                    public boolean isEnabled() {
                        if (action instanceof Reloadable) {
                            ((Reloadable)action).reload();
                        }
                        return action.isEnabled();
                    }

                    @Override
                    public void actionPerformed(final ActionEvent event) {
                        action.actionPerformed(event);
                    }
                });
            }

        }

    }

    public RecordTableModel<T> getRecordModel() {
        return (RecordTableModel<T>)super.getModel();
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        // The renderer instance is shared across cells, so the foreground is set on every call,
        // with null restoring the default. Without this, one error row's colour would carry over
        // to later cells.
        final TableCellRenderer renderer =  super.getCellRenderer(row, column);
        Color color = null;
        if (getItemAtRow(row).isError()) {
            color = resources.getColor("Color.Error");
        } else if (getItemAtRow(row).isWarning()) {
            color = resources.getColor("Color.Warning");
        }
        // The highlight replaces any error or warning colour. For example, a PersonRow marked as
        // error shows the person's highlight colour in model columns 0 and 1 (the id and the
        // person) and the error colour from column 2 onwards.
        if (resources.isEnabled() && getItemAtRow(row) instanceof PersonRow) {
            if (convertColumnIndexToModel(column) < 2) {
                color = resources.getHighlightColor(((PersonRow)getItemAtRow(row)).getPerson());
            }
        }
        ((JComponent)renderer).setForeground(color);
        return renderer;
    }

    public TableConfig<T> getConfig() {
        return config;
    }

    @Override
    public TableModel getModel() {
        return getRecordModel();
    }

}
