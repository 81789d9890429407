/*
 * Provides a single-selection, headerless table of RelativeData rows that colors each cell and
 * reports selection to the application event bus. getCellRenderer uses a bold renderer for sibling
 * rows and for the "Research" column. It then sets the text color from the row's error or warning
 * state, or else from the ancestor highlighter, and sets the tooltip from the row description.
 * Each selection change posts a RelativeSelectedEvent tagged with the table's role, unless
 * setIgnoreSelection(true) was called. Enter and double-click both lead to the go-to-person
 * action.
 */
package nl.oblano.atm.relatives;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import nl.oblano.application.table.BoldLabel;
import nl.oblano.application.table.ColumnTable;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.filter.AncestorColorHighlighter;
import nl.oblano.atm.gui.view.DoubleClickListener;
import nl.oblano.event.EventSource;

/**
 * This class provides a table with persons.
 */
public final class PersonTable extends ColumnTable<RelativeData> {

    /**
     * Relative type of the rows; it goes into every RelativeSelectedEvent so listeners can tell
     * tables apart.
     */
    private final RelationRole type;
    /**
     * Same list handed to the model; getCellRenderer indexes it by model column index, so its
     * order must match the model's columns.
     */
    private final List<RelativeColumn> columns;
    private final AncestorColorHighlighter colors;
    private final BoldLabel highlightRenderer;
    /**
     * Private event source joined to the application bus in the constructor; firePersonSelected
     * posts through it.
     */
    private final EventSource eventBus;

    /**
     * When true, selection changes do not fire a RelativeSelectedEvent; firePersonSelected can
     * still be called directly.
     */
    private boolean ignoreSelection;


    public PersonTable(final MainWindow app,
                       final RelationRole type,
                       final List<RelativeColumn> columns) {
        super(new PersonTableModel(columns));
        this.type = type;
        this.columns = columns;
        this.colors = app.getFileHandler().getHighlighter();
        setTableHeader(null);
        setShowGrid(false);
        setColumnPadding(10);
        setRowMargin(10);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        applyColumnSettings(columns);
        highlightRenderer = new BoldLabel();
        // Enter, while focus is anywhere inside the table, runs the view model's GoToPersonAction.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "GoToPersonAction");
        getActionMap().put("GoToPersonAction", app.getViewModel().getAction("GoToPersonAction"));
        addMouseListener(new DoubleClickListener(app));
        eventBus = new EventSource();
        eventBus.register(app.getEventBus());
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // JTable's constructor calls updateUI before highlightRenderer is assigned, so the field
        // can still be null here.
        if (highlightRenderer != null) {
            highlightRenderer.updateUI();
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        // Get applicable renderer
        TableCellRenderer cellRenderer = super.getCellRenderer(row, column);
        // Get the row
        RelativeData personRow = getItemAtRow(row);
        // Get the column
        int columnIndex = convertColumnIndexToModel(column);
        // The view column is converted to the model index first, so the "Research" test still
        // matches after the user reorders columns.
        if(personRow.isSibling() || columns.get(columnIndex).getKey().equals("Research")) {
            cellRenderer = highlightRenderer;
        }
        // Set the text color (via cell renderer)
        if (personRow.isError()) {
            ((JComponent)cellRenderer).setForeground(colors.getColor("Color.Error"));
        }
        else if (personRow.isWarning()) {
            ((JComponent)cellRenderer).setForeground(colors.getColor("Color.Warning"));
        } else {
            ((JComponent)cellRenderer).setForeground(colors.getHighlightColor(personRow.getRelative()));
        }
        ((JComponent)cellRenderer).setToolTipText(personRow.getDescription());
        // Error takes precedence over warning, and warning over the highlighter color; the bold
        // renderer is a single shared instance, so color and tooltip are set on every call to
        // replace those left by the previous cell.
        return cellRenderer;
    }

    @Override
    protected void onSelectionChanged() {
        if(!ignoreSelection) {
            firePersonSelected();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "-" + type;
    }

    public void setIgnoreSelection(final boolean ignore) {
        ignoreSelection = ignore;
    }

    public void firePersonSelected() {
        // getSelectedItem can return null when nothing is selected, and the event then carries no
        // row.
        eventBus.post(new RelativeSelectedEvent(this, type, getSelectedItem()));
    }

}
