/*
 * Lets the user pick which data check items to run and returns the selected ones. The panel
 * creates one DataCheckOptions at construction and shows its items in an OptionsPanel. On OK,
 * getOptions first calls apply on that panel and then returns the same options object, whose
 * selected items become the result. With nothing selected a warning is shown and the dialog stays
 * open. Nothing resets the panel between showings, so earlier choices appear again.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.DataCheckOptions;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.Label;
import nl.oblano.application.swing.components.OptionsPanel;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * This class implements the dialog to define the data check operations.
 */

public final class DataCheckDialog extends BaseDialog {

    private final DataCheckPanel panel;

    private List<DataCheckOptions.Item> items;


    public DataCheckDialog(final MainWindow application) {

        super(application);

        setTitleSource(TextKeys.keyOf("Title|DataCheck"));

        setResizable(false);

        this.panel = new DataCheckPanel();

        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(this.panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Ties the dialog to the page given by CheckKind.MAINTENANCE_DATA_CHECK.
        setPage(CheckKind.MAINTENANCE_DATA_CHECK.getPage());
    }

    /**
     * Returns the selected data check items.
     * @return the selected data check items
     */
    public List<DataCheckOptions.Item> getItems() {
        // Null until the first OK. A cancel leaves what the last OK stored, which is an empty list
        // if that OK found nothing selected.
        return this.items;
    }

    @Override
    protected void accept() {
        this.items = this.panel.getOptions().getSelectedItems();
        if (this.items.isEmpty()) {
            Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
        } else {
            setVisible(false);
        }
    }


    /**
     * This class implements the UI panel to set data check options.
     */

    private static class DataCheckPanel extends ChooserPanelBase {

        private final OptionsPanel optionsPanel;
        private final DataCheckOptions options;


        DataCheckPanel() {

            this.options = new DataCheckOptions();
            this.optionsPanel = new OptionsPanel(this.options.getItems());
            this.optionsPanel.setBorder(ScrollPaneHelper.getEmptyBorder());

            // flowy stacks the bold label above the options with a fixed 15-pixel gap.
            setLayout(new MigLayout("insets 0, gapy 15!, flowy"));

            final Label label = new Label(TextKeys.keyOf("Text|SelectDesiredItems"));
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            add(label, "alignx center");
            add(this.optionsPanel);
        }

        public DataCheckOptions getOptions() {
            // apply comes before the return, so the selected items reflect the panel's current
            // state.
            this.optionsPanel.apply();
            return this.options;
        }
    }

}
