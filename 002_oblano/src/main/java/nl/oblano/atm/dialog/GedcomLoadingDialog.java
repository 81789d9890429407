/*
 * Shows an information message after a Gedcom file has loaded, with one button that opens the log
 * viewer and one that closes the dialog. The log viewer button is the OK button, so pressing it
 * runs saveData, which triggers the tools log viewer action through the application's view model.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.messages.Literals;

/**
 * Message dialog after loading of a Gedcom file.
 *
 */

public final class GedcomLoadingDialog extends AtmDialog {

    public GedcomLoadingDialog(final MainWindow mainWindow) {
        super(mainWindow);
        final MessageLabel infoLabel = new MessageLabel(
                Literals.literal("Msg|GedcomLoadingInfo"));
        infoLabel.setBorder(new EmptyBorder(10, 15, 10, 15));
        infoLabel.setAlignment(0);
        setOkText(Literals.literal("Button|LogViewer"));
        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(infoLabel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        setManualItem(ActionType.GEDCOM_IMPORT.getManualItem());
    }

    @Override
    protected void saveData() {
        // The action is addressed by this name string, so renaming that action means changing this
        // literal too.
        getApp().getViewModel().trigger("ToolsLogViewerAction");
    }

}
