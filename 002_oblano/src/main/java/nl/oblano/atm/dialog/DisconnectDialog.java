/*
 * Asks which material destination applies when a file is disconnected and keeps the answer until
 * the dialog is shown again. An inner panel stacks an optional message above one radio button per
 * MaterialDestination constant. When the user confirms, saveData reads the selected value from the
 * panel; the dialog closes only if something is selected. Callers show the dialog, then read
 * getDestination once it closes.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.material.MaterialDestination;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;

/**
 * Dialog that asks for the material destination when disconnecting a file.
 */

public final class DisconnectDialog extends AtmDialog {

    private final DisconnectPanel panel;

    /**
     * Null unless saveData found a selection during the current showing, so a caller reading it
     * after a cancel gets null.
     */
    private MaterialDestination destination;

    public DisconnectDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|DisconnectFile"));
        panel = new DisconnectPanel();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    @Override
    public void setVisible(final boolean state) {
        if (state) {
            // Clears the previous answer so that a value from an earlier showing is never mistaken
            // for a new choice.
            destination = null;
            // Packs again because setMessage may have added or removed the message label since the
            // last layout.
            pack();
        }
        super.setVisible(state);
    }

    public void setMessage(final Translatable message) {
        panel.setMessage(message);
    }

    public MaterialDestination getDestination() {
        return destination;
    }

    @Override
    protected void saveData() {
        destination = panel.getDestination();
        // A null value means no radio button is selected; the warning is shown and the dialog
        // stays open.
        if (destination == null) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }

    private static class DisconnectPanel extends BorderedPanel {

        private final TooltipPanel content;
        private final MessageLabel messageLabel;
        private final EnumButtonGroup<MaterialDestination> group;

        DisconnectPanel() {
            content = new TooltipPanel();
            messageLabel = new MessageLabel();
            // The 20-pixel bottom inset separates the message from the radio buttons below it.
            messageLabel.setBorder(new EmptyBorder(0, 5, 20, 5));
            group = new EnumButtonGroup<>(MaterialDestination.class.getEnumConstants());
            // With flowy each added component goes below the previous one: first the message
            // container, then the radio buttons in enum constant order.
            setLayout(new MigLayout("insets 5, gapy 0!, flowy"));
            add(content);
            for (final EnumRadioButton button: group.getButtons()) {
                add(button);
            }
        }

        public void setMessage(final Translatable message) {
            // The label sits in the content panel only while a message is set; passing null takes
            // it out again, so the space it used is freed.
            if (message != null) {
                messageLabel.setMessage(message);
                content.add(messageLabel);
            } else {
                content.remove(messageLabel);
            }
        }

        public MaterialDestination getDestination() {
            return group.getSelectedValue();
        }

    }

}
