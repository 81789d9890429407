/*
 * Lets the user review and change the application's color settings in a table with one row per
 * setting, buffering every edit until save. load fills the rows from the current colors, the
 * Default Colors button refills them from each setting's default, and editing a row opens a color
 * dialog. All three touch only the ColorRow copies and the modified flag. save writes the row
 * colors back into their settings and calls applyColors only when something changed, so showing
 * the panel again without edits leaves the settings untouched.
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

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.ColorSetting;
import nl.oblano.application.dialog.BaseDialog;
import nl.oblano.application.dialog.ColorDialog;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.ListTableModel;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.ui.Borders;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;

public final class ColorsPanel extends SettingsPanel {

    private final ColorTable colorTable;
    private final ApplicationSettings colorData;

    /**
     * Set by editing a row or by loading defaults, and cleared by load and save; save does nothing
     * while it is false.
     */
    private boolean modified;

    public ColorsPanel(final MainWindow appWindow) {
        this.colorData = appWindow.getApplicationSettings();
        this.colorTable = new ColorTable();
        // defaultSize comes from SettingsPanel and gives the scroll pane its preferred size.
        final JScrollPane scrollPane = Borders.wrapInScrollPane(colorTable, defaultSize);
        scrollPane.setBorder(Borders.getInsetBorder());
        final LocalizedButton defaultColorsButton = new LocalizedButton(Literals.literal("Button|DefaultColors"));
        defaultColorsButton.addActionListener(new DefaultColorsListener());
        setLayout(new MigLayout("insets 0, gapy 20!, flowy"));
        add(scrollPane, "push, grow");
        add(defaultColorsButton, "alignx center");
        // Replaces the border set by the SettingsPanel constructor, leaving 15 instead of 5 below
        // the button.
        setBorder(new EmptyBorder(20, 7, 15, 7));
    }

    @Override
    public Translatable getTitle() {
        return Literals.literal("Title|Colors");
    }

    @Override
    public void load() {
        loadColors(colorData.getColors());
    }

    @Override
    public void validateInput() {
        // no validation
    }

    @Override
    public void save() {
        if (modified) {
            // Each row keeps the ColorSetting it came from, so its buffered color can be copied
            // back to that entry before applyColors puts the new set into use.
            for (final ColorRow row: colorTable.getItems()) {
                row.entry.setColor(row.color);
            }
            colorData.applyColors();
            modified = false;
        }
    }

    /**
     * Rebuilds the rows from the settings' current colors; refreshData runs after the list is
     * filled so the table shows the new rows.
     */
    private void loadColors(final List<ColorSetting> colors) {
        colorTable.clearItems();
        for (final ColorSetting cd: colors) {
            colorTable.addItem(new ColorRow(cd, cd.getColor()));
        }
        colorTable.refreshData();
        modified = false;
    }

    /**
     * Works like loadColors but seeds each row with the setting's default color and sets modified,
     * so the defaults take effect only when the dialog is saved. SettingsDialog reloads every
     * panel each time it is shown, so defaults loaded and then cancelled are dropped.
     */
    private void loadDefaultColors(final List<ColorSetting> colors) {
        colorTable.clearItems();
        for (final ColorSetting cd: colors) {
            colorTable.addItem(new ColorRow(cd, cd.getDefaultColor()));
        }
        colorTable.refreshData();
        modified = true;
    }

    /**
     * Pairs a setting with the color shown and edited for it; only the color changes.
     */
    private static class ColorRow {

        final ColorSetting entry;
        Color color;

        ColorRow(final ColorSetting entry, final Color c) {
            this.entry = entry;
            this.color = c;
        }

    }

    private class ColorTable extends DataTable<ColorRow> {

        private ColorDialog colorDialog;

        ColorTable() {
            super(new ColorTableModel());
            setVisibleRowCount(10);
            setRowSelectionAllowed(true);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        @Override
        public void editSelected() {
            final ColorRow row = getSelectedItem();
            if (row == null) {
                return;
            }
            // One dialog is created on the first edit and reused for every row; getParentDialog
            // needs the panel to be inside an AppDialog by then.
            if (colorDialog == null) {
                colorDialog = new ColorDialog(getParentDialog(), row.entry.getDescription());
                colorDialog.setLocationMode(BaseDialog.LocationMode.CASCADE_INITIALLY);
            }
            colorDialog.setDialogTitle(row.entry.getDescription());

            colorDialog.setColor(row.color);
            colorDialog.setVisible(true);
            if (!colorDialog.isCancelled()) {
                // The result is read right after setVisible returns, and only when the dialog was
                // not cancelled.
                final Color entryColor = colorDialog.getSelectedColor();
                // Only a different color counts as a change, so confirming the dialog with the
                // same color leaves modified as it was.
                if (!row.color.equals(entryColor)) {
                    row.color = entryColor;
                    modified = true;
                }
            }
            // Clearing the selection means the next edit starts from a fresh choice of row.
            clearSelection();
        }

    }

    private class DefaultColorsListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            loadDefaultColors(colorData.getColors());
        }

    }

    /**
     * Column 0 shows the setting's description and column 1 its buffered color; any other index
     * gets String as its class and an empty value.
     */
    private static class ColorTableModel extends ListTableModel<ColorRow> {

        private static final String[] headers = {
            "Header|Item",
            "Header|Color"
        };

        ColorTableModel() {
        }

        @Override
        public int getColumnCount() {
            return headers.length;
        }

        @Override
        public String getColumnName(final int column) {
            // Header keys are turned into text through Messages each time the table asks for a
            // column name.
            return Messages.getText(headers[column]);
        }

        @Override
        public Class<?> getColumnClass(final int column) {
            return switch (column) {
                case 0 -> Translatable.class;
                // Reporting Color as the column class lets JTable choose a renderer by class for
                // the color column.
                case 1 -> Color.class;
                default -> String.class;
            };
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            final ColorRow cd = getItemAt(row);
            return switch (column) {
                case 0 -> cd.entry.getDescription();
                case 1 -> cd.color;
                default -> "";
            };
        }

    }

}
