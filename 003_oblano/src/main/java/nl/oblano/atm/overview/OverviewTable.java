/*
 * Swing table of overview person items built on an OverviewTableModel and an OverviewRowSorter
 * whose item filter controls visibility. Plain cells are drawn in the person's color from the
 * ColorManager, and list-valued cells are drawn one person per line in that color. Every selection
 * route goes through selectItem, which selects only items the filter accepts. getModel and
 * getRowSorter are overridden to return the typed model and sorter.
 */
package nl.oblano.atm.overview;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.component.table.ItemTable;
import nl.oblano.application.component.table.ListTableCellRenderer;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.kinship.ColorManager;

/**
 * This class creates a table in which person items are shown.
 */
public final class OverviewTable extends ItemTable {

    /**
     * Supplies the foreground color per person for both plain cells and list entries.
     */
    private final ColorManager personColors;

    /**
     * Constructs a OverviewTable object.
     */
    public OverviewTable(final List<OverviewItem> items, final ColorManager colorManager) {

        super(new OverviewTableModel(items));

        this.personColors = colorManager;

        setSortColumn(0);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSortingEnabled(true);
        // The sorter is built on getItemModel, so the model passed to super must already be set.
        // initItems then runs with the sorter in place.
        setRowSorter(new OverviewRowSorter(getItemModel()));
        setColumnsMovable(true);
        initItems(items);

        // Align numbers to the top
        JLabel renderer = (JLabel)this.getDefaultRenderer(Integer.class);
        renderer.setHorizontalAlignment(JLabel.LEADING);
        renderer.setVerticalAlignment(JLabel.TOP);

        // Do not center other columns
        renderer = (JLabel)this.getDefaultRenderer(String.class);
        renderer.setVerticalAlignment(JLabel.TOP);
        renderer = (JLabel)this.getDefaultRenderer(Object.class);
        renderer.setVerticalAlignment(JLabel.TOP);

        // Init renderer for children
        this.setDefaultRenderer(List.class, new ListTableCellRenderer(new PersonCellRenderer()));
        setAutoFit(true);

    }

    public OverviewTableModel getItemModel() {
        return (OverviewTableModel)super.getModel();
    }

    public OverviewRowSorter getSorter() {
        return (OverviewRowSorter)super.getRowSorter();
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        TableCellRenderer renderer = super.getCellRenderer(row, column);
        // The column is converted to a model index because columns can be moved. The row is used
        // as passed.
        Object item = getItemModel().getValueAt(row, convertColumnIndexToModel(column));
        // Default renderers are shared, so the foreground is set on every call and reset to null
        // for other values. Without the reset, the previous person's color would carry over.
        if (item instanceof Integer || item instanceof String || item instanceof SortKey) {
            ((JComponent)renderer).setForeground(personColors.getPersonColor(((PersonItem)getItemAt(row)).getPerson()));
        }  else {
            ((JComponent)renderer).setForeground(null);
        }
        return renderer;
    }

    public void selectItem(final PersonItem item) {
        // An item hidden by the filter leaves the selection unchanged.
        if (getFilter().accepts(item)) {
            super.setSelectedItem(item);
        }
    }

    public ItemFilter getFilter() {
        return getSorter().getFilter().getItemFilter();
    }

    public void setFilter(final ItemFilter filter) {
        getSorter().getFilter().setItemFilter(filter);
        // refreshFilter runs after the filter is replaced so that rows are evaluated again against
        // it.
        refreshFilter();
    }

    public Person getSelectedPerson() {
        PersonItem selectedItem = (PersonItem)getSelectedItem();
        if (selectedItem != null) {
            return selectedItem.getPerson();
        }
        return null;
    }

    public void selectPerson(final Person person) {
        for (PersonItem item: getItemModel().getItems()) {
            // Matches by identity, not equals, and selects only the first match.
            if (item.getPerson() == person) {
                selectItem(item);
                break;
            }
        }
    }

    @Override
    public void setSelectedItem(final Object item) {
        // Sends the inherited selection call through the filter check. Any value passed in must be
        // a PersonItem.
        selectItem((PersonItem)item);
    }

    @Override
    public TableModel getModel() {
        return getItemModel();
    }

    @Override
    public RowSorter getRowSorter() {
        return getSorter();
    }

    private class PersonCellRenderer extends JLabel implements ListCellRenderer {

        @Override
        public void updateUI() {
            super.updateUI();
            // Reapplies the table font after a look-and-feel change so list entries match the
            // other cells.
            setFont(UIManager.getFont("Table.font"));
        }

        public Component getPersonComponent(final JList<? extends Person> list, final Person person, final int index,
                                            final boolean isSelected, final boolean cellHasFocus) {
            setText(person.toString());
            setForeground(personColors.getPersonColor(person));
            return this;
        }

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                      final boolean isSelected, final boolean cellHasFocus) {
            return getPersonComponent(list, (Person)value, index, isSelected, cellHasFocus);
        }

    }

}
