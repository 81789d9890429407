package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.components.BasePanel;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.MessageLabel;
import nl.oblano.application.swing.components.OptionButton;
import nl.oblano.application.swing.components.OptionGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.MaterialDestination;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * This dialog can be used to get the destination where a disconnected material file
 * should be stored.
 */
public final class DisconnectFileDialog extends BaseDialog {

    private final DisconnectDestinationPanel destinationPanel;

    private MaterialDestination selectedDestination;


    /**
     * Creates the dialog.
     *
     * @param mainWindow the main window
     */
    public DisconnectFileDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setTitleSource(TextKeys.keyOf("Title|DisconnectFile"));
        setResizable(false);
        this.destinationPanel = new DisconnectDestinationPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(this.destinationPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Cleared on every show, so a cancelled dialog reports null.
            this.selectedDestination = null;
            // Packed on every show because the file info label may have been added or removed
            // since the last one.
            pack();
        }
        super.setVisible(visible);
    }

    /**
     * Sets the information about the file being disconnected.
     * @param info the information about the file
     */
    public void setFileInfo(final TextItem info) {
        this.destinationPanel.setFileInfo(info);
    }

    /**
     * Gets the destination where to store the disconnected file. Returns {@code null}
     * if no destination was selected.
     *
     * @return the destination where to store the disconnected file
     */
    public MaterialDestination getSelectedDestination() {
        return this.selectedDestination;
    }

    /**
     * Sets the destination where to store the disconnected file after all controls returned
     * successfully. Shows a message if nothing was selected.
     */
    @Override
    protected void accept() {
        this.selectedDestination = destinationPanel.getDestination();
        if (this.selectedDestination == null) {
            // Without a selected destination a warning is shown and the dialog stays open.
            Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
        } else {
            setVisible(false);
        }
    }


    /**
     * This panel shows all possible destinations.
     */
    private static class DisconnectDestinationPanel extends ChooserPanelBase {

        private final BasePanel infoPanel = new BasePanel();
        private final MessageLabel fileInfoLabel = new MessageLabel();

        /**
         * No destination is preselected in this panel, so getDestination can return null; accept
         * handles that case.
         */
        private final OptionGroup<MaterialDestination> destinationSelector =
                new OptionGroup<>(MaterialDestination.class.getEnumConstants());

        /**
         * Creates the panel.
         */
        DisconnectDestinationPanel() {
            super();
            this.fileInfoLabel.setBorder(new EmptyBorder(0, 5, 20, 5));
            setLayout(new MigLayout("insets 5, gapy 0!, flowy"));
            add(this.infoPanel);
            for (final OptionButton button: destinationSelector.getButtons()) {
                add(button);
            }
        }

        /**
         * Sets the information about the file being disconnected.
         * @param info the information about the file
         */
        public void setFileInfo(final TextItem info) {
            // A non-null info shows the label in the info panel, and null removes it. Adding a
            // component that already sits in the panel moves it rather than duplicating it, so
            // repeated calls keep a single label.
            if (info != null) {
                this.fileInfoLabel.setText(info);
                this.infoPanel.add(this.fileInfoLabel);
            } else {
                this.infoPanel.remove(this.fileInfoLabel);
            }
        }

        /**
         * Gets the selected destination.
         *
         * @return the selected destination
         */
        public MaterialDestination getDestination() {
            return this.destinationSelector.getSelected();
        }

    }

}
