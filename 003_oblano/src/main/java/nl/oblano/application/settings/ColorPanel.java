/*
 * Settings tab for editing the colour of each ColorItem in the window's ColorCollection. load
 * copies every item and its current colour into a table row. Edits made through the ColorDialog
 * that onTableReady opens change only these working rows. apply writes the row colours back to
 * their items and saves the collection, but only when something was marked modified. The
 * default-colours button refills the rows with each item's default colour and marks the panel
 * modified, so the next apply stores those defaults.
 */
package nl.oblano.application.settings;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.view.components.ActionButton;
import nl.oblano.application.data.ColorCollection;
import nl.oblano.application.data.ColorItem;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.dialog.ColorDialog;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.DataTableModel;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

public final class ColorPanel extends SettingsPanel {

    private final ColorTable colorTable;
    private final ColorCollection dataSource;
    /**
     * True when the row colours may differ from their items. Colour edits and loading defaults set
     * it, and load and apply clear it. apply uses it to skip writing and saving when nothing
     * changed.
     */
    private boolean modified;

    public ColorPanel(final ApplicationWindow window) {
        super();
        dataSource = window.getColorCollection();
        colorTable = new ColorTable();
        final JScrollPane scrollPane = ScrollPaneHelper.createScrollPane(colorTable, PREFERRED_SIZE);
        scrollPane.setBorder(ScrollPaneHelper.getSunkenBorder());
        final ActionButton defaultColorsButton = new ActionButton(TextKeys.keyOf("Button|DefaultColors"));
        defaultColorsButton.addActionListener(new DefaultColorsListener());
        setLayout(new MigLayout("insets 0, gapy 20!, flowy"));
        add(scrollPane, "push, grow");
        add(defaultColorsButton, "alignx center");
        setBorder(new EmptyBorder(20, 7, 15, 7));
    }

    @Override
    public TextItem getTitle() {
        return TextKeys.keyOf("Title|Colors");
    }

    @Override
    public void load() {
        loadColors(dataSource.getColors());
    }

    @Override
    public void reset() {
    }

    @Override
    public void apply() {
        if (modified) {
            for (final ColorRow row: colorTable.getItems()) {
                row.item.setColor(row.color);
            }
            dataSource.save();
            // Cleared after saving, so a second apply with no new edits does not save again.
            modified = false;
        }
    }

    /**
     * Discards any pending row edits and rebuilds the rows from the items' current colours.
     */
    private void loadColors(final List<ColorItem> list) {
        colorTable.clearItems();
        for (final ColorItem item: list) {
            colorTable.addItem(new ColorRow(item, item.getColor()));
        }
        colorTable.refreshData();
        modified = false;
    }

    /**
     * The defaults are not written to the items here, only at the next apply. modified becomes
     * true even if every default equals the current colour.
     */
    private void loadDefaultColors(final List<ColorItem> list) {
        colorTable.clearItems();
        for (final ColorItem item: list) {
            colorTable.addItem(new ColorRow(item, item.getDefaultColor()));
        }
        colorTable.refreshData();
        modified = true;
    }

    private class ColorTable extends DataTable<ColorRow> {

        /**
         * Created on the first edit and reused afterwards. Its parent comes from getDialog, which
         * returns null until the panel sits inside a ButtonDialog.
         */
        private ColorDialog colorDialog;

        ColorTable() {
            super(new ColorTableModel());
            setResizeMode(10);
            setRowSelectionAllowed(true);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        @Override
        public void onTableReady() {
            // Nothing to edit when no row is selected.
            final ColorRow colorRow = getSelectedItem();
            if (colorRow == null) {
                return;
            }
            if (colorDialog == null) {
                colorDialog = new ColorDialog(ColorPanel.this.getDialog(), ColorPanel.this.getTitle());
                colorDialog.setPlacement(AppDialog.Placement.CASCADE_INITIALLY);
            }
            colorDialog.setColor(colorRow.color);
            colorDialog.setVisible(true);
            if (!colorDialog.isCancelled()) {
                final Color color = colorDialog.getSelectedColor();
                // Choosing the colour the row already has leaves modified unchanged. A cancelled
                // dialog changes nothing either way. The selection is cleared afterwards whatever
                // the outcome.
                if (!colorRow.color.equals(color)) {
                    colorRow.color = color;
                    modified = true;
                }
            }
            clearSelection();
        }

    }

    /**
     * Two columns: the item's label as a TextItem, and the row's working colour as a Color. Header
     * text is translated each time a header is requested.
     */
    private static class ColorTableModel extends DataTableModel<ColorRow> {

        private static final String[] columnKeys = {"Header|Item", "Header|Color"};

        @Override
        public int getColumnCount() {
            return columnKeys.length;
        }

        @Override
        public String getColumnName(final int column) {
            return Messages.translate(columnKeys[column]);
        }

        @Override
        public Class<?> getColumnClass(final int column) {
            switch(column) {
                case 0:
                    return TextItem.class;
                case 1:
                    return Color.class;
                default:
                    // Columns beyond the two defined fall back to String and empty text.
                    return String.class;
            }
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final ColorRow colorRow = getItemAtRow(row);
            switch(column) {
                case 0:
                    return colorRow.item.getLabel();
                case 1:
                    return colorRow.color;
                default:
                    return "";
            }
        }

    }

    /**
     * Pairs an item with its working colour. The item is fixed, and the colour changes through
     * dialog edits or a reload of the rows.
     */
    private static class ColorRow {

        final ColorItem item;
        Color color;

        ColorRow(final ColorItem item, final Color color) {
            this.item = item;
            this.color = color;
        }

    }

    private class DefaultColorsListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Reads the items fresh from the collection, then shows their default colours in place
            // of the current ones.
            loadDefaultColors(dataSource.getColors());
        }

    }

}
