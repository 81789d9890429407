/*
 * Main panel holding the log table in a scroll pane, with a record count label below it. Column
 * settings and visibility are taken from the viewer's settings before the table is built, and
 * `refresh` writes the table's column settings back. A buffer change event only raises a flag;
 * `UpdateTask`, run by the viewer's watcher, clears the flag and refreshes the table once, however
 * many changes arrived in between. Settings events re-apply column visibility or reload the level
 * colours.
 */
package nl.oblano.logviewer.view;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JScrollPane;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.logging.LogBuffer;
import nl.oblano.application.swing.components.AutoScrollListener;
import nl.oblano.application.swing.components.BorderedPanel;
import nl.oblano.application.table.ColumnSettings;
import nl.oblano.application.table.RecordCountLabel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.Refreshable;
import nl.oblano.event.EventListener;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.util.TextUtils;

/**
 * This class represents the panel of the log table.
 */

public final class LogPanel extends BorderedPanel implements EventListener, Refreshable {

    private final LogTable table;
    private final MainWindow viewer;
    private final List<LogField> visibleFields;
    /**
     * Shared between `handleEvent`, which sets the flag, and `UpdateTask`, which checks and clears
     * it in one atomic `getAndSet`, so a change flagged between the check and the clear is not
     * lost.
     */
    private final AtomicBoolean repaintPending;

    public LogPanel(final MainWindow viewer) {
        super();
        this.viewer = viewer;
        this.repaintPending = new AtomicBoolean();
        this.visibleFields = LogField.getVisibleFields(viewer.isRootWindow());
        // Stored settings are pushed onto the shared field constants before `LogTable` is created,
        // so the table starts from them.
        applyColumnSettings(this.visibleFields, viewer.getSettings().getColumns());
        for(LogField logField : this.visibleFields) {
            logField.setVisible(viewer.getSettings().isColumnVisible(logField.getKey()));
        }
        this.table = new LogTable(viewer, this.visibleFields);
        this.table.addMouseListener(new LogTablePopupListener(viewer));
        // The colours must be in place before the first paint, because `LogTable.getLevelColor`
        // reads the map without a null check.
        this.table.setLevelColors(viewer.getSettings().getLevelColors());
        final JScrollPane scrollPane = Borders.wrapInScrollPane(this.table);
        scrollPane.setBorder(Borders.getInsetBorder());
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new AutoScrollListener());
        final RecordCountLabel label = new RecordCountLabel(this.table);
        add(scrollPane, BorderLayout.CENTER);
        add(label, BorderLayout.SOUTH);
        viewer.getActions().addPanelActions(this.table);
        // From here on the watcher keeps running `UpdateTask` for this panel.
        viewer.getWatcher().addRunnable(new UpdateTask());
        // Registered last, so events only arrive once the table and the watcher task exist.
        viewer.getEventBus().register(this);
    }

    @Override
    public void refresh() {
        this.viewer.getSettings().setColumns(this.table.getColumnSettings());
    }

    public LogTable getTable() {
        return table;
    }

    public void showEntry(final LogBuffer entry) {
        // Replaces the table contents with the records of the given buffer.
        this.table.setItems(entry.getRecords());
    }

    public void setDateFormat(final DateFormat format) {
        this.table.setDateFormat(format);
    }

    @Override
    public void handleEvent(final EventObject event) {
        if(event instanceof LogBuffer.ChangeEvent) {
            this.repaintPending.set(true);
        }
        else if(event instanceof ApplicationSettings.PropertyEvent) {
            final ApplicationSettings.PropertyEvent propertyEvent =
                    (ApplicationSettings.PropertyEvent)event;
            // The table's current column settings are first copied back onto the fields, and
            // visibility is then read again per key. That way `setColumns` gets fields that carry
            // both.
            if(propertyEvent.getPropertyName().equals("Column.Visibility")) {
                applyColumnSettings(
                        this.visibleFields,
                        this.table.getColumnSettings());
                for(LogField logField : this.visibleFields) {
                    logField.setVisible(
                            this.viewer.getSettings().isColumnVisible(logField.getKey()));
                }
                this.table.setColumns(this.visibleFields);
            }
            else if(TextUtils.matchesGlob("Level.*.Color", propertyEvent.getPropertyName())) {
                // The full colour map is reloaded; the repaint is needed because colours are
                // applied only when cells are rendered.
                this.table.setLevelColors(this.viewer.getSettings().getLevelColors());
                this.table.repaint();
            }
        }
    }

    /**
     * Matches each field's key against a settings id, and the first match wins. For example, a
     * field keyed "Date" takes the settings with id "Date", while a field with no matching id
     * keeps its current settings.
     */
    private static void applyColumnSettings(final List<LogField> columns, final List<ColumnSettings> settings) {
        for(final LogField column : columns) {
            for(final ColumnSettings columnSettings : settings) {
                if(column.getKey().equals(columnSettings.getId())) {
                    column.setSettings(columnSettings);
                    break;
                }
            }
        }
    }

    // Task

    private class UpdateTask implements Runnable {

        @Override
        public void run() {
            // `getAndSet(false)` returns the previous value: true leads to one `refreshData`, and
            // later runs do nothing until the next change event.
            if(LogPanel.this.repaintPending.getAndSet(false)) {
                LogPanel.this.table.refreshData();
            }
        }
    }
}
