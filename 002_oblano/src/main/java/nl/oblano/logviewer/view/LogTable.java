/*
 * Table of `LogRecord`s backed by a `LogTableModel` built from the given fields. Its
 * `LogRowSorter` carries a `LogRowFilter` that hides rows by log level. Every cell is painted in
 * its record's level colour, or black when the map has no colour for that level. The typed getters
 * cast the model and sorter, which are installed in the constructor.
 */
package nl.oblano.logviewer.view;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.logging.LogLevel;
import nl.oblano.application.logging.LogRecord;
import nl.oblano.application.table.ColumnTable;
import nl.oblano.application.table.DateCellRenderer;
import nl.oblano.logviewer.MainWindow;

/**
 * This class represents the table object.
 */

public final class LogTable extends ColumnTable<LogRecord> {

    /**
     * Must be set before the table renders, since `getLevelColor` reads it without a null check.
     */
    private Map<LogLevel, Color> levelColors;

    public LogTable(final MainWindow logViewer, final List<LogField> columns) {
        super(new LogTableModel(columns));
        // The sorter is built on the model that was just passed to `super`, so both refer to the
        // same `LogTableModel`.
        setRowSorter(new LogRowSorter(getLogModel()));
        applyColumnSettings(columns);
        setColumnPadding(10);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setReorderingAllowed(true);
        ((JLabel)getDefaultRenderer(Integer.class)).setHorizontalAlignment(SwingConstants.LEADING);
    }

    public LogTableModel getLogModel() {
        return (LogTableModel)super.getModel();
    }

    public LogRowSorter getLogSorter() {
        return (LogRowSorter)super.getRowSorter();
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        // Renderers are shared between cells of the same class, so the foreground is set on every
        // call to keep one row's colour from carrying over to the next.
        final TableCellRenderer renderer = super.getCellRenderer(row, column);
        final LogRecord logRecord = getItemAtRow(row);
        if(logRecord != null) {
            ((JComponent)renderer).setForeground(getLevelColor(logRecord.getLevel()));
        }
        return renderer;
    }

    public LogLevelFilter getLevelFilter() {
        return getLogSorter().getFilter().getLevelFilter();
    }

    public void setLevelFilter(final LogLevelFilter levelFilter) {
        getLogSorter().getFilter().setLevelFilter(levelFilter);
        // The new filter only takes effect once the data is refreshed.
        refreshData();
    }

    public void setLevelColors(final Map<LogLevel, Color> levelColors) {
        this.levelColors = levelColors;
    }

    public void setDateFormat(final DateFormat format) {
        // A new renderer for `Date` changes how every date cell is formatted from the next paint
        // on.
        setDefaultRenderer(Date.class, new DateCellRenderer(format));
    }

    private Color getLevelColor(final LogLevel level) {
        Color color = this.levelColors.get(level);
        // Levels missing from the map are painted black.
        if(color == null) {
            color = Color.black;
        }
        return color;
    }

    @Override
    public TableModel getModel() {
        return getLogModel();
    }

    @Override
    public RowSorter getRowSorter() {
        return getLogSorter();
    }
}
