/*
 * Table whose columns, selection rules, sorting and popup behaviour all come from a
 * TableDefinition read once in the constructor. It adjusts the default renderers and adds
 * renderers for list and file-size cells. When the definition supplies a popup listener, the table
 * installs it. If that listener also has a default action, the Enter key is bound to the action as
 * well. At render time each cell's text color is set from the row's error and warning state. For
 * PersonRow rows, the first two model columns use the person's own color instead.
 */
package nl.oblano.atm.table.column;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.table.DefaultCellRenderer;
import nl.oblano.application.table.ItemRowSorter;
import nl.oblano.application.swing.table.ItemTable;
import nl.oblano.application.swing.table.ListTableCellRenderer;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.FileSize;
import nl.oblano.atm.kinship.ColorManager;

public final class EntityTable<T extends CheckMessage> extends ItemTable<T> {

    private final TableDefinition<T> definition;
    private final ColorManager colors;

    public EntityTable(final MainWindow application, final TableDefinition<T> definition) {
        super(new DefinitionTableModel<>(definition));
        this.definition = definition;
        colors = application.getFamilyTreeController().getColorManager();
        // Sets the preferred visible height to ten rows.
        setVisibleRowCount(10);
        setRowSelectionAllowed(definition.isRowSelectionAllowed());
        setColumnSelectionAllowed(definition.isColumnSelectionAllowed());
        setSelectionMode(definition.getSelectionMode());
        setStripedRows(true);
        // A sorter is installed only when the definition has at least one sort key; sort-order
        // markers are shown only for more than one key, so a definition with one key sorts without
        // numbered markers.
        if (definition.hasSorting()) {
            setRowSorter(new ItemRowSorter<>(getTypedModel(), definition.getSortKeys()));
            setSortOrderVisible(definition.getSortKeys() > 1);
        }
        // The casts rely on the default renderers being JLabel-based; all three are top-aligned,
        // and numbers are aligned to the leading edge.
        final JLabel numberRenderer = (JLabel)getDefaultRenderer(Integer.class);
        numberRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        numberRenderer.setVerticalAlignment(SwingConstants.TOP);
        final JLabel textRenderer = (JLabel)getDefaultRenderer(String.class);
        textRenderer.setVerticalAlignment(SwingConstants.TOP);
        final JLabel objectRenderer = (JLabel)getDefaultRenderer(Object.class);
        objectRenderer.setVerticalAlignment(SwingConstants.TOP);
        setDefaultRenderer(List.class, new ListTableCellRenderer());
        final DefaultCellRenderer fileSizeRenderer = new DefaultCellRenderer();
        // File sizes are aligned to the trailing edge.
        fileSizeRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        setDefaultRenderer(FileSize.class, fileSizeRenderer);
        // The definition's multi-sort flag may already have been forced on by a List column added
        // to it.
        setMultiSort(definition.isMultiSort());
        // Add columns.
        setColumns(definition.getColumns());
        // Add popup listener.
        final PopupListener popupListener = definition.createPopupListener(application, this);
        if (popupListener != null) {
            addMouseListener(popupListener);
            // Add enter key support.
            final BaseAction action = popupListener.getDefaultAction();
            if (action != null) {
                // Enter runs the popup's default action while focus is anywhere inside the table.
                // It is bound through the action's command. Swing checks isEnabled before it runs
                // the action, so a context action is updated there, as a double click does, and the
                // check and the action see the current selection.
                getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), action.getActionCommand());
                getActionMap().put(action.getActionCommand(), new AbstractAction() {
                    @Override
                    public boolean isEnabled() {
                        if (action instanceof ContextAction) {
                            ((ContextAction)action).updateTooltip();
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

    public DefinitionTableModel<T> getTypedModel() {
        // super.getModel() returns the model given to the constructor, a DefinitionTableModel; the
        // getModel override below goes through this method, and this method calls super directly,
        // so there is no recursion.
        return (DefinitionTableModel<T>)super.getModel();
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        // The renderer is shared across cells, so its foreground is set on every call, null
        // included, so that one cell's color does not carry over to the next. Error takes
        // precedence over warning. In a PersonRow, model columns 0 and 1 hold the person id and
        // the person, and there the person color replaces both.
        final TableCellRenderer renderer = super.getCellRenderer(row, column);
        Color color = null;
        if (getRow(row).isError()) {
            color = colors.getNamedColor("Color.Error");
        }
        else if (getRow(row).isWarning()) {
            color = colors.getNamedColor("Color.Warning");
        }
        // Colors differ per person only for the first two columns.
        if (getRow(row) instanceof PersonRow person && convertColumnIndexToModel(column) < 2) {
            color = colors.getPersonColor(person.getPerson());
        }
        ((JComponent)renderer).setForeground(color);
        return renderer;
    }

    public TableDefinition<T> getDefinition() {
        return definition;
    }

    @Override
    public TableModel getModel() {
        return getTypedModel();
    }

}
