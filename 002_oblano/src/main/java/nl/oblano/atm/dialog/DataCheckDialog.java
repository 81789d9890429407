/*
 * Shows a fixed list of data check options and returns the checked ones when the user confirms.
 * The constructor builds the options panel and the OK/Cancel bar. Pressing OK runs saveData, which
 * reads the enabled options through the panel. The dialog stays open with a warning while nothing
 * is checked. Callers read the outcome through getItems after the dialog hides.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.DataCheckOptions;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;

/**
 * Dialog that offers data check options.
 */
public final class DataCheckDialog extends AtmDialog {

    private final DataCheckPanel checkPanel;
    /**
     * Null until saveData first runs; after that it holds the list from the last OK press, even
     * when that list was empty and the dialog stayed open.
     */
    private List<DataCheckOptions.Item> items;

    public DataCheckDialog(final MainWindow app) {

        super(app);

        this.setDialogTitle(Literals.literal("Title|DataCheck"));

        this.checkPanel = new DataCheckPanel();
        final BookmarkBar buttonPanel = new BookmarkBar(this.getOkButton(), this.getCancelButton());

        this.add(this.checkPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);

        this.setManualItem(ActionType.MAINTENANCE_DATA_CHECK.getManualItem());
    }


    public List<DataCheckOptions.Item> getItems() {
        return this.items;
    }


    @Override
    protected void saveData() {
        // getOptions applies the list's current selection before the enabled values are read, so
        // the result matches what is checked on screen.
        this.items = this.checkPanel.getOptions().getEnabledValues();
        // An empty selection is rejected: the warning is shown and the dialog stays visible, so
        // the user can check something or cancel.
        if (this.items.isEmpty()) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            this.setVisible(false);
        }
    }


    private static class DataCheckPanel extends TooltipPanel {

        /**
         * Created once per panel and kept for the dialog's lifetime, so repeated OK presses read
         * the same options object.
         */
        private final DataCheckOptions options;
        private final ItemList optionList;

        DataCheckPanel() {
            this.options = new DataCheckOptions();
            this.optionList = new ItemList(this.options.getOptions());
            this.optionList.setBorder(Borders.getEmptyBorder());

            this.setLayout(new MigLayout("insets 0, gapy 15!, flowy"));
            final ValueLabel label = new ValueLabel(Literals.literal("Text|SelectDesiredItems"));
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            this.add(label, "alignx center");
            this.add(this.optionList);
        }

        public DataCheckOptions getOptions() {
            // The selection is applied to the options before they are returned, so callers never
            // see a stale state.
            this.optionList.applySelection();
            return this.options;
        }

    }

}
