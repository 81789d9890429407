package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.List;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.FolderCleanUpOptions;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;

/**
 * Dialog for cleaning up folders.
 */
public final class FolderCleanUpDialog extends AtmDialog {

    /* The panel with the options. */
    private final FolderCleanUpPanel optionsPanel;

    /* The selected cleanup options. */
    private List<FolderCleanUpOptions.Item> selectedOptions;


    /**
     * Creates a new dialog for cleaning up a folder.
     *
     * @param application the application
     */
    public FolderCleanUpDialog(final MainWindow application) {
        super(application);
        setDialogTitle(Literals.literal("Title|FolderCleanUp"));

        optionsPanel = new FolderCleanUpPanel();

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(optionsPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Packed once here and then fixed in size; the list of options does not change afterwards.
        pack();
        setResizable(false);

        setManualItem(ActionType.MATERIAL_CLEAN_UP.getManualItem());
    }

    /**
     * Returns the cleanup options that are selected.
     *
     * @return the cleanup options that are selected
     */
    public List<FolderCleanUpOptions.Item> getSelectedOptions() {
        // Null until OK has been pressed once. Never reset on opening, so after a cancel it still
        // holds the earlier result.
        return selectedOptions;
    }

    /* Closes the dialog and stores the selected options. */
    @Override
    protected void saveData() {
        // Assigned even when empty, so after the warning it holds an empty list.
        selectedOptions = optionsPanel.getOptions().getEnabledValues();
        // With nothing selected the dialog stays open.
        if (selectedOptions.isEmpty()) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }


    /**
     * The panel for selecting cleanup options.
     */
    private static class FolderCleanUpPanel extends TooltipPanel {

        /* List with the cleanup options. */
        private final ItemList cleanUpOptionsBox;

        /* The cleanup options. */
        private final FolderCleanUpOptions options = new FolderCleanUpOptions();


        /**
         * Creates a new panel for selecting cleanup options.
         */
        FolderCleanUpPanel() {
            cleanUpOptionsBox = new ItemList(options.getOptions());
            add(cleanUpOptionsBox);
        }

        /**
         * Returns the options that are selected.
         *
         * @return the options that are selected
         */
        public FolderCleanUpOptions getOptions() {
            // The list's selection is applied first, so the returned options reflect the checked
            // items.
            cleanUpOptionsBox.applySelection();
            return options;
        }

    }

}
