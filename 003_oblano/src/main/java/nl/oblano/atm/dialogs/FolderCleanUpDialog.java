/*
 * Dialog asking which folder clean-up items to run. The panel shows the items of a
 * FolderCleanUpOptions in an OptionsPanel. On OK, accept reads the selected items and closes only
 * when at least one is checked; the caller then fetches them with getItems.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.util.List;

import nl.oblano.application.ui.component.BasePanel;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.OptionsPanel;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.FolderCleanUpOptions;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

public final class FolderCleanUpDialog extends BaseDialog {

    // -----------------------------------------------------------------------------------------------------------------
    // Instance variables
    // -----------------------------------------------------------------------------------------------------------------

    private final FolderCleanUpPanel panel;
    /**
     * Stays null until the dialog has been confirmed with at least one item selected.
     */
    private List<FolderCleanUpOptions.Item> options;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------------------------------------

    public FolderCleanUpDialog(final MainWindow application) {
        super(application);
        setTitleSource(TextKeys.keyOf("Title|FolderCleanUp"));
        setResizable(false);
        panel = new FolderCleanUpPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        initialize(CheckKind.MATERIAL_CLEAN_UP.getKey());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------------------------------------------------

    public List<FolderCleanUpOptions.Item> getItems() {
        // Not reset when the dialog is shown again, so it returns the list from the most recent
        // confirmed OK.
        return options;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Protected methods
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    protected void accept() {
        // An empty selection only shows a warning and keeps the dialog open; otherwise the list is
        // stored and the dialog hidden.
        final List<FolderCleanUpOptions.Item> selected = panel.collectOptions().getSelectedItems();
        if (selected.isEmpty()) {
            Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
        } else {
            options = selected;
            setVisible(false);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private classes
    // -----------------------------------------------------------------------------------------------------------------

    private static class FolderCleanUpPanel extends BasePanel {

        private final OptionsPanel optionsTable;

        private final FolderCleanUpOptions options;

        FolderCleanUpPanel() {
            // One options object per dialog, so the checkbox states carry over between showings.
            options = new FolderCleanUpOptions();
            optionsTable = new OptionsPanel(options.getItems());
            add(optionsTable);
        }

        public FolderCleanUpOptions collectOptions() {
            // Calls save on the options panel before returning the options object the panel was
            // built from, so the caller reads the state currently shown.
            optionsTable.save();
            return options;
        }

    }

}
