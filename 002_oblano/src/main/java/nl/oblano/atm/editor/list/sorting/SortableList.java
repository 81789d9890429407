package nl.oblano.atm.editor.list.sorting;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import nl.oblano.atm.relatives.RelativeData;

/**
 * List of relatives whose order the user can change. The items are held in a list that callers
 * may reorder in place; the list shows the label of each relative.
 */
public final class SortableList extends JList<RelativeData> {

    private final ItemModel model;

    public SortableList() {
        model = new ItemModel();
        setModel(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new LabelRenderer());
    }

    /**
     * Returns the live list of items; after changing it, the caller repaints the list.
     */
    public List<RelativeData> getItems() {
        return model.items;
    }

    /**
     * The items are copied, so later changes to the given list do not show here.
     */
    public void setItems(final List<RelativeData> items) {
        clearSelection();
        model.items.clear();
        model.items.addAll(items);
        model.changed();
    }

    public RelativeData getSelectedItem() {
        return getSelectedValue();
    }

    /**
     * Selects the given item, matched by identity, and scrolls it into view.
     */
    public void select(final RelativeData item) {
        final int index = model.items.indexOf(item);
        if (index >= 0) {
            setSelectedIndex(index);
            ensureIndexIsVisible(index);
        }
    }

    public int getSelectedRow() {
        return getSelectedIndex();
    }

    private static class ItemModel extends AbstractListModel<RelativeData> {

        private final List<RelativeData> items = new ArrayList<>();

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public RelativeData getElementAt(final int index) {
            return items.get(index);
        }

        void changed() {
            fireContentsChanged(this, 0, Math.max(0, items.size() - 1));
        }

    }

    private static class LabelRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                                                      final boolean isSelected, final boolean cellHasFocus) {
            final Object text = value instanceof RelativeData relative ? relative.getLabel() : value;
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }

    }

}
