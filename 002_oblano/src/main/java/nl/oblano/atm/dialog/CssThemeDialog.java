/*
 * Edits a PreviewSettings theme through two controls: a table of color variables and a decimal
 * field for each float variable. Each color variable holds either a direct color or a reference to
 * another variable. open records the mode and theme, fills the panel and shows the dialog. Edits
 * are written into the passed PreviewSettings object itself: table edits at once, and float values
 * whenever collect runs. Save validates the floats and, in CREATE mode, asks SaveThemeDialog for a
 * name before closing, while Preview writes and opens a preview built from the current values.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.dialog.ColorDialog;
import nl.oblano.application.dialog.BaseDialog;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.ListTableModel;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.DecimalField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.ColorUtils;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.reporting.PreviewGenerator;
import nl.oblano.atm.reporting.PreviewSettings;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

public final class CssThemeDialog extends AtmDialog {

    /**
     * In CREATE mode saving asks for a new theme name; in MODIFY mode it does not.
     */
    public enum EditMode {CREATE, MODIFY}

    private final ThemePanel colorsPanel;

    /**
     * Created on the first CREATE save and reused afterwards.
     */
    private SaveThemeDialog saveDialog;

    private EditMode mode;

    private PreviewSettings theme;

    /**
     * Set only by a successful CREATE save and not cleared by open.
     */
    private String newName;

    public CssThemeDialog(final MainWindow mainWindow) {

        super(mainWindow);
        this.setResizable(true);

        this.colorsPanel = new ThemePanel();

        // Keeps the Save button from becoming the dialog's default button.
        this.getOkButton().setDefaultCapable(false);
        this.setOkText(Literals.literal("Button|Save"));
        this.setApplyText(Literals.literal("Button|Preview"));

        final ButtonPanel buttonBar = new ButtonPanel(this.getOkButton(), this.getApplyButton(), this.getCancelButton());

        this.add(this.colorsPanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);

        this.setManualItem(ActionType.REPORTING_STYLE_COLORS.getManualItem());

    }

    @Override
    public String getStorageKey() {
        return "CssThemeDialog";
    }

    public void open(final EditMode mode, final PreviewSettings theme) {

        // The mode must be set before the dialog is shown because saveData and getNewName branch
        // on it.
        this.mode = mode;
        this.theme = theme;

        switch (mode) {
            case CREATE -> this.setDialogTitle(Literals.literal("Title|CreateStyle"));
            case MODIFY -> this.setDialogTitle(Literals.literal("Title|ModifyStyle"));
        }

        this.colorsPanel.populate(theme);
        this.setVisible(true);

    }

    public PreviewSettings getTheme() {
        return this.theme;
    }

    /**
     * Returns null for MODIFY. For CREATE it returns the name entered at the most recent
     * successful save.
     */
    public String getNewName() {
        return switch (this.mode) {
            case CREATE -> this.newName;
            case MODIFY -> null;
        };
    }

    @Override
    protected void saveData() {

        final PreviewSettings theme;

        try {
            // collect validates every float value first. An invalid value shows a warning and
            // keeps the dialog open without ever asking for a name.
            theme = this.colorsPanel.collect();
        } catch (final AppException ex) {
            MessageDialogs.showWarning(this, ex.getError());
            return;
        }

        if (this.mode == EditMode.CREATE) {
            if (this.saveDialog == null) {
                this.saveDialog = new SaveThemeDialog(this);
            }
            this.saveDialog.setVisible(true);
            // The check runs once setVisible(true) has returned. Cancelling the name dialog leaves
            // this dialog open so the user can try again.
            if (this.saveDialog.isCancelled()) {
                return;
            }
            this.newName = this.saveDialog.getThemeName();
        }

        // collect returns the same object that populate received, so this keeps the edited theme
        // for getTheme.
        this.theme = theme;

        this.setVisible(false);

    }

    @Override
    protected void onApply() {
        // Builds the preview from the current values. collect writes the floats into the theme
        // even though nothing is saved yet.
        try {
            MessageDialogs.openFile(
                    new PreviewGenerator(this.getApp()).writePreview(this.colorsPanel.collect()));
        } catch (final AppException ex) {
            // Validation failures appear as a warning; any other failure, such as a problem
            // writing the file, is reported as an exception.
            MessageDialogs.showWarning(this, ex.getError());
        } catch (final Exception ex) {
            MessageDialogs.showException(this, ex);
        }
    }

    private static class ThemePanel extends TooltipPanel {

        private final ThemeColorTable colorTable;

        private final TooltipPanel editorPanel;

        private PreviewSettings theme;

        /**
         * Maps each float variable to its editor. populate rebuilds it, and collect looks up each
         * variable's value here.
         */
        private final Map<PreviewSettings.FloatVariable, DecimalField> editors = new HashMap<>();

        ThemePanel() {

            this.colorTable = new ThemeColorTable();
            final JScrollPane scrollPane = Borders.wrapInScrollPane(this.colorTable, new Dimension(450, 450));
            scrollPane.setBorder(Borders.getRaisedBorder());

            // wrap 2 lays out one label and its decimal field per row.
            this.editorPanel = new BorderedPanel(new MigLayout(
                    "insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][pref]"));

            this.setLayout(new MigLayout("insets 0, gapy 20!, flowy", "[grow]"));
            this.add(scrollPane, "push, grow");
            this.add(this.editorPanel, "pushx, grow");
            this.setBorder(new EmptyBorder(20, 7, 15, 7));

        }

        /**
         * Requires populate to have run first. Each value must lie within 0.0 to 1.0 inclusive:
         * for example, 0.75 is accepted and 1.5 throws. Variables earlier in the loop than the bad
         * one have already received their new values.
         */
        public PreviewSettings collect() throws AppException {
            for (final PreviewSettings.FloatVariable component : this.theme.getFloatVariables()) {
                final float f = this.editors.get(component).getValue().floatValue();
                if (f < 0.0 || f > 1.0) {
                    throw new AppException(new MessageKey("Msg|InvalidValueFor", component.getName()));
                }
                component.setValue(f);
            }
            return this.theme;
        }

        public void populate(final PreviewSettings t) {
            this.theme = t;
            this.colorTable.setRows(t.getColorVariables());
            // Clearing both the map and the panel keeps a reopened dialog from showing editors
            // left over from the previous theme.
            this.editors.clear();
            this.editorPanel.removeAll();
            for (final PreviewSettings.FloatVariable component : t.getFloatVariables()) {
                this.editorPanel.add(new ValueLabel(component.getLabel()));
                final DecimalField editor = new DecimalField(5);
                editor.setNumber(component.getValue());
                this.editors.put(component, editor);
                this.editorPanel.add(editor);
            }
            this.repaint();
        }

    }

    /**
     * Clicking a cell edits the row's color variable in place: the color column picks a direct
     * color and the code column picks a reference to another variable.
     */
    private static class ThemeColorTable extends DataTable<PreviewSettings.ColorVariable> {

        private ColorDialog colorDialog;

        private CssColorReferenceDialog codeDialog;

        /**
         * The full variable list, passed to the reference dialog as candidates.
         */
        private List<PreviewSettings.ColorVariable> themeColors;

        ThemeColorTable() {
            super(new ThemeColorTableModel());
            this.setVisibleRowCount(10);
            // Column selection lets editSelected see which cell was clicked, and single selection
            // limits an edit to one variable.
            this.setColumnSelectionAllowed(true);
            this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.getColumnModel().getColumn(ThemeColorTableModel.ThemeColumn.COLOR.getIndex()).setMinWidth(100);
        }

        public void setRows(final List<PreviewSettings.ColorVariable> t) {
            this.themeColors = t;
            this.clearItems();
            for (final PreviewSettings.ColorVariable themeColor : t) {
                this.addItem(themeColor);
            }
            this.refreshData();
        }

        /**
         * Skips rows whose variable has an empty name, the same rows the code column shows as
         * blank. Choosing a color clears the reference and choosing a reference clears the color,
         * so a variable never keeps both. Both dialogs are created once, with the enclosing
         * AtmDialog as owner, so the table must sit inside one. The selection is cleared after
         * every attempt, including a cancelled one.
         */
        @Override
        public void editSelected() {

            final PreviewSettings.ColorVariable t = this.getSelectedItem();

            if (t == null || t.getName().isEmpty()) {
                return;
            }

            // The clicked column decides whether a color or a reference to another color is chosen
            if (this.getSelectedColumn() == ThemeColorTableModel.ThemeColumn.COLOR.getIndex()) {
                if (this.colorDialog == null) {
                    this.colorDialog = new ColorDialog((AtmDialog)this.getTopLevelAncestor(), t.getLabel());
                    this.colorDialog.setLocationMode(BaseDialog.LocationMode.CASCADE_INITIALLY);
                }
                this.colorDialog.setDialogTitle(t.getLabel());
                this.colorDialog.setColor(t.getColor());
                this.colorDialog.setVisible(true);
                if (!this.colorDialog.isCancelled()) {
                    t.setColor(this.colorDialog.getSelectedColor());
                    t.setReference(null);
                    this.refreshData();
                }
            } else if (this.getSelectedColumn() == ThemeColorTableModel.ThemeColumn.CODE.getIndex()) {
                if (this.codeDialog == null) {
                    this.codeDialog = new CssColorReferenceDialog((AtmDialog)this.getTopLevelAncestor());
                    this.codeDialog.setLocationMode(BaseDialog.LocationMode.CASCADE_INITIALLY);
                }
                this.codeDialog.setDialogTitle(t.getLabel());
                this.codeDialog.show(this.themeColors, t);
                if (!this.codeDialog.isCancelled()) {
                    t.setColor((Color)null);
                    t.setReference(this.codeDialog.getSelected());
                    this.refreshData();
                }
            }

            this.clearSelection();

        }

    }

    private static class ThemeColorTableModel extends ListTableModel<PreviewSettings.ColorVariable> {

        public enum ThemeColumn {

            /**
             * Each index must equal the column's position because columnAt searches by index and
             * getColumnCount counts the constants.
             */
            ITEM(0, "Header|Item", Translatable.class),
            COLOR(1, "Header|Color", Color.class),
            CODE(2, "Header|CodeOrReference", Object.class);

            int index;
            String headerKey;
            Class<?> valueClass;

            ThemeColumn(final int index, final String headerKey, final Class<?> valueClass) {
                this.index = index;
                this.headerKey = headerKey;
                this.valueClass = valueClass;
            }

            public int getIndex() {
                return this.index;
            }

            public String getHeader() {
                return Messages.getText(this.headerKey);
            }

            public Class<?> getValueClass() {
                return this.valueClass;
            }

        }

        /**
         * Returns null for an index that matches no constant.
         */
        public ThemeColumn columnAt(final int columnIndex) {
            for (final ThemeColumn column : ThemeColumn.class.getEnumConstants()) {
                if (column.getIndex() == columnIndex) {
                    return column;
                }
            }
            return null;
        }

        @Override
        public int getColumnCount() {
            return ThemeColumn.class.getEnumConstants().length;
        }

        @Override
        public String getColumnName(final int columnIndex) {
            return this.columnAt(columnIndex).getHeader();
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            return this.columnAt(columnIndex).getValueClass();
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {

            final PreviewSettings.ColorVariable t = this.getItemAt(rowIndex);

            // The code column shows "" for an unnamed variable. Otherwise it shows the hex form of
            // the color when there is no reference, or the referenced variable's name when there
            // is one.
            return switch (this.columnAt(columnIndex)) {
                case ITEM -> t.getLabel();
                case COLOR -> t.getColor();
                case CODE -> t.getName().isEmpty() ? "" :
                        t.getReference() == null ? ColorUtils.toHexString(t.getColor()) : t.getReference().getName();
            };

        }

    }

}
