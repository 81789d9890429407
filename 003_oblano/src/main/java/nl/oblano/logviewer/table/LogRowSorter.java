package nl.oblano.logviewer.table;

import javax.swing.RowFilter;

import nl.oblano.application.table.ItemRowSorter;

/**
 * Row sorter for the log table model that uses a log row filter.
 */
public final class LogRowSorter extends ItemRowSorter<LogTableModel> {

  public LogRowSorter(final LogTableModel model) {
    super(model, 3);
    setRowFilter(new LogRowFilter());
  }

  public LogRowFilter getLogFilter() {
    // Assumes the filter set in the constructor is still in place; any other filter makes this
    // cast throw ClassCastException.
    return (LogRowFilter)super.getRowFilter();
  }

  @Override
  public RowFilter getRowFilter() {
    return getLogFilter();
  }
}
