/*
 * Table showing timeline rows with a single row selectable and fixed column order. Enter runs the
 * main window's go-to-person action, and right-click opens the person popup. Each cell's text
 * color comes from the file handler's highlighter for that row's person.
 */
package nl.oblano.atm.ui.age.column;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import nl.oblano.application.table.ColumnTable;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.AncestorColorHighlighter;
import nl.oblano.atm.ui.age.PersonPopupListener;

/**
 * Table class for the timeline.
 */
public final class TimelineTable extends ColumnTable<TimelineRow> {

    private final AncestorColorHighlighter colors;

    public TimelineTable(
            final MainWindow mainWindow,
            final List<TimelineColumn> columns) {

        super(new TimelineModel(columns));
        // The highlighter is taken once at construction, so a later change of highlighter object
        // is not seen here; repaints still query it for current colors.
        colors = mainWindow.getFileHandler().getHighlighter();
        getTableHeader().setReorderingAllowed(false);
        setShowGrid(false);
        setVisibleRowCount(10);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        applyColumnSettings(columns);

        // The binding applies while focus is anywhere inside the table, and the key maps to the
        // same action used by the popup menu.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "GoToPersonAction");
        getActionMap().put("GoToPersonAction", mainWindow.getViewModel().getAction("GoToPersonAction"));

        // This adds a listener of its own, next to any listener that the containing panel
        // attaches.
        addMouseListener(new PersonPopupListener(mainWindow, this));
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        // The renderer may be shared between cells, so its foreground is set again on every call,
        // before the cell is painted.
        TableCellRenderer renderer = super.getCellRenderer(row, column);
        ((JComponent)renderer).setForeground(colors.getHighlightColor(getItemAtRow(row).getPerson()));
        return renderer;
    }

}
