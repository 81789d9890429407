package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.MessageLabel;
import nl.oblano.application.swing.components.OptionButton;
import nl.oblano.application.swing.components.OptionGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.MaterialCheck;
import nl.oblano.text.TextKeys;

/**
 * This dialog can be used to select the type of checking to apply to material.
 */
public final class MaterialCheckDialog extends BaseDialog {

    private final MaterialCheckPanel materialCheckPanel;

    /**
     * Assigned only on OK and never cleared when the dialog is shown again, so it keeps the last
     * confirmed choice.
     */
    private MaterialCheck selectedCheck;


    /**
     * Creates the dialog.
     *
     * @param mainWindow the main window
     */
    public MaterialCheckDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setTitleSource(TextKeys.keyOf("Title|MaterialCheck"));
        setResizable(false);
        this.materialCheckPanel = new MaterialCheckPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(this.materialCheckPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        initialize(CheckKind.LINK_CHECKING.getDescription());
    }

    /**
     * Gets the selected material check. Returns {@code null} if no material check was selected.
     *
     * @return the selected material check
     */
    public MaterialCheck getSelectedCheck() {
        return this.selectedCheck;
    }

    /**
     * Sets the selected material check after all controls returned successfully.
     */
    @Override
    protected void accept() {
        // The selection is not checked here; OK always stores it and closes the dialog.
        this.selectedCheck = materialCheckPanel.getCheck();
        setVisible(false);
    }


    /**
     * This panel shows the information about the material check options and displays
     * a button group with all options.
     */
    private static class MaterialCheckPanel extends ChooserPanelBase {

        /**
         * Built from all MaterialCheck constants.
         */
        private final OptionGroup<MaterialCheck> selector =
                new OptionGroup<>(MaterialCheck.class.getEnumConstants());

        /**
         * Creates the panel.
         */
        MaterialCheckPanel() {
            super();
            // ALL_MATERIAL is preselected when the panel is built. The panel is built once per
            // dialog, so a later choice stays selected between shows.
            this.selector.setSelected(MaterialCheck.ALL_MATERIAL);
            setLayout(new MigLayout("insets 0, gapy 2!, flowy", "[pref]"));
            add(new MessageLabel(TextKeys.keyOf("Text|MaterialCheckInfo")), "gapbottom 20");
            for (final OptionButton button: selector.getButtons()) {
                add(button);
            }
        }

        /**
         * Gets the selected material check.
         *
         * @return the selected material check
         */
        public MaterialCheck getCheck() {
            return this.selector.getSelected();
        }

    }

}
