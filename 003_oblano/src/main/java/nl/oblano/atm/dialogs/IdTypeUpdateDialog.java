/*
 * Lets the user pick identification types from a fresh IdTypeOptions list and keeps the picked
 * items once OK succeeds. On OK, accept asks IdTypePanel.getOptions for the options, which first
 * runs the selector's applyChanges, and then takes the selected items. An empty pick shows a
 * warning and leaves the dialog open. Callers read getIdTypes after the dialog closes.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.IdTypeSelector;
import nl.oblano.application.swing.components.MessageLabel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.IdTypeOptions;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * This dialog can be used to select the identification types to update.
 */
public final class IdTypeUpdateDialog extends BaseDialog {


    private final IdTypePanel idPanel;

    /**
     * Null until accept first runs. Showing the dialog again does not clear it, so it keeps the
     * list from the last accept, which is empty after a warned empty pick.
     */
    private List<IdTypeOptions.Item> idTypes;


    /**
     * Creates the dialog.
     *
     * @param mainWindow the main window
     */
    public IdTypeUpdateDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setTitleSource(TextKeys.keyOf("Title|UpdateIds"));
        setResizable(false);
        this.idPanel = new IdTypePanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(this.idPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        initialize(CheckKind.MAINTENANCE_ID_NUMBERS.getDescription());
    }

    /**
     * Gets the selected identification types.
     *
     * @return the identification types
     */
    public List<IdTypeOptions.Item> getIdTypes() {
        return this.idTypes;
    }

    /**
     * Sets the selected identification types after all controls returned successfully. Shows a message if the controls
     * fail.
     */
    @Override
    protected void accept() {
        // Read through getOptions rather than from the options field, so that applyChanges has run
        // before getSelectedItems is called.
        this.idTypes = idPanel.getOptions().getSelectedItems();
        if (this.idTypes.isEmpty()) {
            Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
        } else {
            setVisible(false);
        }
    }


    private static class IdTypePanel extends ChooserPanelBase {

        private final IdTypeSelector typeSelector;

        private final IdTypeOptions options;

        IdTypePanel() {
            super();
            this.options = new IdTypeOptions();
            final MessageLabel infoLabel = new MessageLabel(TextKeys.keyOf("Text|UpdateIdsInfo"));
            // The selector is built from the same item list that the options object holds.
            this.typeSelector = new IdTypeSelector(options.getItems());
            this.typeSelector.setBorder(ScrollPaneHelper.getEmptyBorder());
            setLayout(new MigLayout("insets 0, gapy 15!, flowy"));
            add(infoLabel);
            add(typeSelector);
        }

        public IdTypeOptions getOptions() {
            // applyChanges must run before the options are returned, so any changes it applies are
            // visible to the caller.
            this.typeSelector.applyChanges();
            return this.options;
        }

    }

}
