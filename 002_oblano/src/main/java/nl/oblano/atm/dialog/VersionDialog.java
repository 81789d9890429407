/*
 * Announces a new version. The message is built from the version number followed by its change
 * lines, its key is chosen by product, and the dialog is shown. OK opens the download page, the
 * apply button opens the version history page and cancel closes the dialog. A failure to open a
 * page is shown as an error, and neither page action hides the dialog.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.Version;
import nl.oblano.atm.data.general.VersionProduct;
import nl.oblano.atm.helpers.WebLinks;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

public final class VersionDialog extends AtmDialog {

    private final MessageLabel versionText;

    public VersionDialog(final MainWindow mainWindow) {

        super(mainWindow);
        setDialogTitle(Literals.literal("Title|Version"));
        // initialization:
        versionText = new MessageLabel();
        versionText.setBorder(new EmptyBorder(10, 15, 10, 15));
        versionText.setAlignment(SwingConstants.CENTER);
        setOkText(Literals.literal("Button|Download"));
        setApplyText(Literals.literal("Button|VersionHistory"));
        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getApplyButton(), getCancelButton());
        // layout:
        add(versionText, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    public void showVersionInfo(final Version version) {

        // For number "N" with changes "A" and "B" the text becomes "N\n\nA\nB", so a blank line
        // separates the number from the list.
        String changes = version.getVersionNumber();

        // With a null or empty change list, the message shows the version number alone.
        if(version.getChanges() != null && !version.getChanges().isEmpty()) {
            changes += "\n";
            for(final String change: version.getChanges()) {
                changes += "\n" + change;
            }
        }

        // The ATM product uses the new-version message; any other product uses the Java version
        // message.
        if(version.getProduct() == VersionProduct.ATM) {
            versionText.setMessage(new MessageKey("Msg|NewVersion", changes));
        } else {
            versionText.setMessage(new MessageKey("Msg|NewJavaVersion", changes));
        }

        // Repacks on each call because the message height depends on the number of change lines.
        pack();
        setVisible(true);
    }

    @Override
    protected void saveData() {
        try {
            // The dialog stays open after the page opens, so the user can still view the version
            // history.
            MessageDialogs.openLocation(WebLinks.getDownloadPageUrl());
        } catch(final Exception ex) {
            MessageDialogs.showException(this, ex);
        }
    }

    @Override
    protected void onApply() {
        try {
            MessageDialogs.openLocation(WebLinks.getVersionPageUrl());
        } catch(final Exception ex) {
            MessageDialogs.showException(this, ex);
        }
    }

}
