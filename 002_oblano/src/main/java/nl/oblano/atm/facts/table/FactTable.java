/*
 * Shows FactRow items with multiple-interval selection and turns every selection change into a
 * FactEditCommand posted on the main window's event bus, carrying no fact, one fact or a list of
 * facts. Rendering uses a multiline renderer for the data of miscellaneous facts and paints
 * duplicate rows in the error colour. The Delete key runs the view model's shared delete action.
 */
package nl.oblano.atm.facts.table;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.table.ColumnTable;
import nl.oblano.application.table.TextAreaCellRenderer;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.event.FactEditCommand;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.filter.AncestorColorHighlighter;
import nl.oblano.event.EventSource;

/**
 * Table with facts.
 */
public final class FactTable extends ColumnTable<FactRow> {


    private final AncestorColorHighlighter resources;
    private final EventSource actionHandler;
    private final TextAreaCellRenderer noteRenderer;


    public FactTable(final MainWindow mainWindow, final List<FactColumn> columns) {

        super(new FactTableModel(columns));

        this.resources = mainWindow.getFileHandler().getHighlighter();

        setShowGrid(false);
        setVisibleRowCount(0);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        applyColumnSettings(columns);

        // Set the delete key for the delete action
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "FactDeleteAction");
        // The key maps to a name and the name maps to the action, so both uses of
        // "FactDeleteAction" must stay the same string.
        getActionMap().put("FactDeleteAction", mainWindow.getViewModel().getAction(
                "FactDeleteAction"));

        // Set the label alignment
        final JLabel textRenderer = (JLabel)getDefaultRenderer(String.class);
        textRenderer.setVerticalAlignment(SwingConstants.TOP);
        // Set the renderer for multiline texts
        noteRenderer = new TextAreaCellRenderer();


        // Create the action handler
        actionHandler = new EventSource();
        actionHandler.register(mainWindow.getEventBus());

    }

    public FactTableModel getFactModel() {
        return (FactTableModel)super.getModel();
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        TableCellRenderer renderer =  super.getCellRenderer(row, column);
        final FactRow factRow = getItemAtRow(row);
        final int index = convertColumnIndexToModel(column);
        // Model column 2 is the data column in FactColumn.getColumns order; converting the index
        // keeps this correct when the user reorders columns.
        if (factRow.getFact().getType() == Fact.Type.MISCELLANEOUS && index == 2) {
            renderer = noteRenderer;
        }
        // Renderers are shared between cells, so the foreground is reset to null for rows that are
        // not duplicates; otherwise the error colour would stay on later cells.
        if (factRow.isDuplicate()) {
            ((JComponent)renderer).setForeground(resources.getColor("Color.Error"));
        } else {
            ((JComponent)renderer).setForeground(null);
        }
        return renderer;
    }

    @Override
    protected void onSelectionChanged() {
        // Determine the selected rows
        final List<FactRow> rows = getSelectedItems();
        // An empty selection still posts a command, so listeners learn that nothing is selected.
        if (rows.isEmpty()) {
            actionHandler.post(new FactEditCommand(this));
        } else if (rows.size() == 1) {
            actionHandler.post(new FactEditCommand(this, rows.get(0).getFact()));
        } else {
            final List<Fact> facts = new ArrayList<>();
            for (final FactRow row: rows) {
                facts.add(row.getFact());
            }
            actionHandler.post(new FactEditCommand(this, facts));
        }
    }

    @Override
    public TableModel getModel() {
        return getFactModel();
    }

}
