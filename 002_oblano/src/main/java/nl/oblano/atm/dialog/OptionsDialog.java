/*
 * Lets the user choose a set of options from an OptionTypes instance shown in an ItemList.
 * saveData pushes the list's selection into OptionTypes and reads back the enabled items. If none
 * are enabled, it warns and stays open; otherwise it stores them and hides, and callers read the
 * result from getItems.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.List;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.OptionTypes;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;

public final class OptionsDialog extends AtmDialog {

    private final OptionsPanel optionsPanel;
    /**
     * Null until saveData first runs; after that it is replaced on every save.
     */
    private List<OptionTypes.Item> items;

    public OptionsDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setDialogTitle(Literals.literal("Title|Options"));

        optionsPanel = new OptionsPanel();

        final ButtonPanel buttonBar =
                new ButtonPanel(getOkButton(), getCancelButton());

        add(optionsPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }

    public List<OptionTypes.Item> getItems() {
        return items;
    }

    @Override
    protected void saveData() {
        items = optionsPanel.getSelectedItems();
        if (items.isEmpty()) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }


    private static class OptionsPanel extends TooltipPanel {

        private final ItemList optionsBox;
        /**
         * One instance per panel that the list also works on, so selections made in one opening
         * are still there in the next.
         */
        private final OptionTypes options = new OptionTypes();

        OptionsPanel() {
            optionsBox = new ItemList(options.getOptions());

            add(optionsBox);
        }

        public List<OptionTypes.Item> getSelectedItems() {
            // The list's selection is applied first, so the enabled values read on the next line
            // include the user's latest changes.
            optionsBox.applySelection();
            return options.getEnabledValues();
        }

    }

}
