package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.IdTypeOptions;
import nl.oblano.atm.text.Labels;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting the id types that need to be updated/added.
 */
@SuppressWarnings("LawOfDemeter")
public final class UpdateIdsDialog extends AtmDialog {

    /** The panel with the interface components. */
    private final UpdateIdsPanel panel;

    /** The selected items. */
    private List<IdTypeOptions.Item> selectedItems;


    /**
     * Constructs the dialog.
     * @param app the application instance
     */
    public UpdateIdsDialog(final MainWindow app) {
        super(app);
        setDialogTitle(Literals.literal("Title|UpdateIds"));
        panel = new UpdateIdsPanel();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        // The OK button shows the text of the ID maintenance action.
        setOkText(ActionType.MAINTENANCE_ID_NUMBERS.getLabel());
    }

    /**
     * Gets the type(s) of ID(s) on which the maintenance action should be performed.
     * @return the id type(s) to update or add
     */
    public List<IdTypeOptions.Item> getSelectedItems() {
        // Null until the first save. After a save with nothing selected it holds an empty list.
        return selectedItems;
    }

    /**
     * Stores the selected id types and closes the dialog.
     * If no id type is selected, a warning is shown.
     */
    @Override
    protected void saveData() {
        // Commit the selection
        selectedItems = panel.getOptions().getEnabledValues();
        // With nothing selected the dialog stays open after the warning.
        if (selectedItems.isEmpty()) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }




    /**
     * Panel with the options and an info field.
     */
    private static class UpdateIdsPanel extends BorderedPanel {

        /** Table with the id types. */
        private final ItemList idTypeTable;

        /** Options for updating ids. */
        private final IdTypeOptions options;


        /**
         * Constructs the panel.
         */
        UpdateIdsPanel() {
            options = new IdTypeOptions();
            final MessageLabel infoLabel = new MessageLabel(Literals.literal("Text|UpdateIdsInfo"));
            idTypeTable = new ItemList(options.getOptions());
            idTypeTable.setBorder(Borders.getEmptyBorder());
            // flowy stacks the info text above the table with a fixed 15 pixel gap.
            setLayout(new MigLayout("insets 0, gapy 15!, flowy"));
            add(infoLabel);
            add(idTypeTable);
        }

        /**
         * Gets the option of this panel.
         * The selection of this table is automatically committed when getting this option.
         * @return the options
         */
        public IdTypeOptions getOptions() {
            // Commit the selection
            idTypeTable.applySelection();
            return options;
        }

    }

}
