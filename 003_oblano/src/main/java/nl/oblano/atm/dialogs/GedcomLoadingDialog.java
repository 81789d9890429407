/*
 * Shows an information message about GEDCOM loading with two buttons. The OK button, relabelled as
 * the log viewer button, runs ToolsLogViewerAction through the window's action manager; the cancel
 * button is relabelled Close.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.MessageLabel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.text.TextKeys;

/**
 * This class implements the GEDCOM loading information dialog.
 *
 */

public final class GedcomLoadingDialog extends BaseDialog {

    public GedcomLoadingDialog(final MainWindow owner) {

        super(owner);

        this.setResizable(false);

        final MessageLabel loadingLabel = new MessageLabel(TextKeys.keyOf("Msg|GedcomLoadingInfo"));
        // Adds 10 pixels of padding above and below the message and 15 on the left and right.
        loadingLabel.setBorder(new EmptyBorder(10, 15, 10, 15));
        loadingLabel.setAlignment(0);

        this.setOkText(TextKeys.keyOf("Button|LogViewer"));
        this.setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());

        this.add(loadingLabel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);

        this.setApplyText(CheckKind.GEDCOM_IMPORT.getKey());
    }


    @Override
    protected void accept() {
        // The dialog stays open after the log viewer is opened, because accept does not hide it.
        this.getAtmWindow().getActionManager().perform("ToolsLogViewerAction");
    }
}
