/*
 * Shows the result of comparing a site folder in a table, with a toolbar above and a record count
 * below. showComparison stores the compared SiteConfig with the rows so the toolbar's refresh
 * action can run the synchronizer's compare again for the same folder, and reset clears both.
 * Column settings are loaded under the CompareFolder key when the panel is built and written back
 * under that key by refresh().
 */
package nl.oblano.fth.compare.table;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JScrollPane;

import nl.oblano.application.actions.HelpManualAction;
import nl.oblano.application.actions.RefreshAction;
import nl.oblano.application.actions.TableCopyAction;
import nl.oblano.application.actions.TableExportAction;
import nl.oblano.application.actions.TablePrintAction;
import nl.oblano.application.table.ColumnSettings;
import nl.oblano.application.table.RecordCountLabel;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.Refreshable;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.actions.TransferAction;
import nl.oblano.fth.data.CompareData;
import nl.oblano.fth.data.HelpPage;
import nl.oblano.fth.data.SiteConfig;

public class ComparePanel extends TooltipPanel implements Refreshable {

    private final CompareTable table;

    private final MainWindow app;

    /**
     * The folder of the shown comparison; null before the first showComparison and after reset.
     */
    private SiteConfig folder;

    public ComparePanel(final MainWindow app) {

        this.app = app;
        final List<CompareColumn> columns = CompareColumn.getColumns();
        // Stored column settings are applied before the table is created, so the table is built
        // from columns that already carry them.
        applyHeaders(columns, app.getSettings().getTableColumns("CompareFolder"));
        table = new CompareTable(columns);
        table.addMouseListener(new ComparePopupListener(app, table));
        final JScrollPane pane = Borders.wrapInScrollPane(table);
        pane.setBorder(Borders.getInsetBorder());
        final CompareToolBar toolBar = new CompareToolBar(app, this, table);
        final RecordCountLabel statusBar = new RecordCountLabel(table);

        setLayout(new BorderLayout(0, 0));
        add(toolBar, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

    }

    @Override
    public void refresh() {
        // Only the table's column settings are saved here; recomputing the comparison is done by
        // the separate refresh action on the toolbar.
        app.getSettings().setTableColumns("CompareFolder", table.getColumnSettings());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public void showComparison(final SiteConfig folder, final List<CompareData> comparison) {
        this.folder = folder;
        table.setItems(comparison);
    }

    /**
     * Clears the comparison, so an old one is not shown again.
     */
    public void reset() {
        this.folder = null;
        table.clearItems();
    }

    private void refreshComparison() {
        // A null result from compare leaves the rows on screen as they are.
        final List<CompareData> data = app.getSynchronizer().compare(folder);
        if(data != null)
            table.setItems(data);
    }

    private static void applyHeaders(final List<CompareColumn> compareColumns, final List<ColumnSettings> headers) {
        // Each column takes the first stored setting whose id equals its key; a column with no
        // match keeps its default settings, and stored settings matching no column are ignored.
        for(final CompareColumn column: compareColumns) {
            for(final ColumnSettings header: headers) {
                if(column.getKey().equals(header.getId())) {
                    column.setSettings(header);
                    break;
                }
            }
        }
    }

    // Inner classes

    private static class CompareToolBar extends ActionToolBar {

        CompareToolBar(final MainWindow app, final ComparePanel panel, final CompareTable table) {

            addAction(new TableCopyAction(app, table));
            addAction(new TableExportAction(app, table));
            addAction(new TablePrintAction(app, table));
            addSeparatorPanel();
            addAction(new CompareRefreshAction(app, panel));
            addSeparatorPanel();
            addAction(new TransferAction(app, table, TransferAction.Mode.SYNCHRONIZE));
            addSeparatorPanel();
            addAction(new HelpManualAction(app, HelpPage.SYNCHRONIZE.getHelpLink()));

        }

    }

    private static class CompareRefreshAction extends RefreshAction {

        private final ComparePanel panel;

        CompareRefreshAction(final MainWindow app, final ComparePanel panel) {
            super(app);
            this.panel = panel;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Reruns the comparison for the stored folder, unlike the panel's refresh(), which
            // only saves column settings.
            panel.refreshComparison();
        }

    }

}
