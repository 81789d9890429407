/*
 * Shows a document's log entries in a LogTable inside a scroll pane, with a status panel below it.
 * The constructor builds the columns from the document's column configuration and saved settings,
 * then registers a refresh task on the document's refresh timer and the panel itself as a listener
 * for the document's events. An entry change only sets a flag, and the timed task clears the flag
 * and refreshes the rows, so several changes between two runs cause a single refresh. Color events
 * rebuild the columns or reload the level colors, depending on their key.
 */
package nl.oblano.logviewer.table;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JScrollPane;

import nl.oblano.application.data.event.ColorChangedEvent;
import nl.oblano.application.gui.Refreshable;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.logging.LogEntryStore;
import nl.oblano.application.swing.component.BasePanel;
import nl.oblano.application.swing.component.ScrollAdjustmentListener;
import nl.oblano.application.table.ColumnSetting;
import nl.oblano.application.swing.table.TableStatusPanel;
import nl.oblano.event.ColorListener;
import nl.oblano.logviewer.LogDocument;
import nl.oblano.util.ListUtils;

/**
 * Class for displaying the table in a panel.
 */

public final class LogTablePanel extends BasePanel implements ColorListener, Refreshable {

  private final LogTable table;
  private final LogDocument document;
  private final List<LogColumn> columns;
  private final AtomicBoolean pendingUpdate;

  public LogTablePanel(final LogDocument document) {
    this.document = document;
    this.pendingUpdate = new AtomicBoolean();
    this.columns = LogColumn.createColumns(document.getColumnConfiguration());
    applyColumnSettings(columns, document.getSettings().getColumnSettings());
    for(final LogColumn column: columns) {
      column.setVisible(document.getSettings().isColumnVisible(column.getName()));
    }
    this.table = new LogTable(document, columns);
    final LogMouseHandler lh = new LogMouseHandler(document);
    this.table.addMouseListener(lh);
    this.table.setLevelColors(document.getSettings().getLevelColors());
    final JScrollPane sp = ScrollPaneHelper.createScrollPane(table);
    sp.setBorder(ScrollPaneHelper.getSunkenBorder());
    sp.getVerticalScrollBar().addAdjustmentListener(new ScrollAdjustmentListener());
    final TableStatusPanel statusPanel = new TableStatusPanel(table);
    add(sp, BorderLayout.CENTER);
    add(statusPanel, BorderLayout.SOUTH);
    document.getRefreshTimer().addTask(new RefreshTask());
    document.getEventSupport().addListener(this);
  }

  @Override
  public void refresh() {
    // Copies the table's current column settings back into the document settings, so changes made
    // in the table are kept there.
    document.getSettings().setColumnSettings(table.getColumnSettings());
  }

  public LogTable getTable() {
    return table;
  }

  public void showEntries(final LogEntryStore store) {
    table.setEntries(store.getEntries());
  }

  public void setDateFormat(final DateFormat dateFormat) {
    table.setDateFormat(dateFormat);
  }

  @Override
  public void handleEvent(final EventObject event) {
    if(event instanceof LogEntryStore.EntriesChangedEvent) {
      // Only flags the change; RefreshTask refreshes the rows on its next run.
      pendingUpdate.set(true);
    } else if(event instanceof ColorChangedEvent) {
      final ColorChangedEvent e = (ColorChangedEvent)event;
      if(e.getKey().equals("Column.Visibility")) {
        // The table's current column settings are reapplied instead of the stored ones, then
        // visibility is read from the document settings before the columns are handed back to the
        // table.
        applyColumnSettings(columns, table.getColumnSettings());
        for(final LogColumn column: columns) {
          column.setVisible(document.getSettings().isColumnVisible(column.getName()));
        }
        table.setColumns(columns);
      } else if(ListUtils.matchesWildcard("Level.*.Color", e.getKey())) {
        table.setLevelColors(document.getSettings().getLevelColors());
        table.repaint();
      }
    }
  }

  /**
   * Each column takes the first setting with the same name; columns without a match keep their
   * state, and later duplicates are ignored.
   */
  private static void applyColumnSettings(final List<LogColumn> columns, final List<ColumnSetting> columnSettings) {
    for(final LogColumn column: columns) {
      for(final ColumnSetting columnSetting: columnSettings) {
        if(column.getName().equals(columnSetting.getName())) {
          column.applySetting(columnSetting);
          break;
        }
      }
    }
  }

  private class RefreshTask implements Runnable {

    @Override
    public void run() {
      // getAndSet reads and clears the flag in one atomic step, so a change flagged after this
      // check stays set for the next run.
      if(pendingUpdate.getAndSet(false)) {
        table.refreshRows();
      }
    }

  }

}
