/*
 * Shows the newest version number with its release notes and offers Download, Version history and
 * Close buttons. showVersion builds the text from the version, then an empty line, then each note
 * on its own line. For example, version "2.1" with notes ["A", "B"] gives "2.1\n\nA\nB", which is
 * placed in a NewVersion message. accept opens the download page and showHelp opens the version
 * page; opening errors are shown in a dialog.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.MessageLabel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.VersionInfo;
import nl.oblano.atm.kinship.WebUrls;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

/**
 * Dialog to show the latest version number.
 */
public final class VersionDialog extends BaseDialog {

    private final MessageLabel versionPanel;

    /**
     * Constructor.
     * @param window  the parent window
     */
    public VersionDialog(final MainWindow window) {
        super(window);
        this.setTitleSource(TextKeys.keyOf("Title|Version"));
        this.setResizable(false);
        this.versionPanel = new MessageLabel();
        this.versionPanel.setBorder(new EmptyBorder(10, 15, 10, 15));
        this.versionPanel.setAlignment(SwingConstants.CENTER);
        this.setOkText(TextKeys.keyOf("Button|Download"));
        this.setApplyText(TextKeys.keyOf("Button|VersionHistory"));
        this.setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getApplyButton(), this.getCancelButton());
        this.add(this.versionPanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * Sets the version and notes of the most recent version.
     * @param versionInfo the version info
     */
    public void showVersion(final VersionInfo versionInfo) {
        String text = versionInfo.getVersion();
        // With null notes only the version number is shown, with no blank line.
        if(versionInfo.getNotes() != null) {
            text += "\n";
            for(final String note: versionInfo.getNotes()) {
                text += "\n" + note;
            }
        }
        this.versionPanel.setText(new KeyedMessage("Msg|NewVersion", text));
    }

    @Override
    protected void accept() {
        // accept does not hide the dialog, so it stays open after the download page is opened.
        try {
            Dialogs.openLocation(WebUrls.getDownloadPageUrl());
        } catch(final Exception ex) {
            Dialogs.showException(this, ex);
        }
    }

    @Override
    protected void showHelp() {
        // Errors are reported the same way as in accept, and the dialog stays open.
        try {
            Dialogs.openLocation(WebUrls.getVersionPageUrl());
        } catch(final Exception ex) {
            Dialogs.showException(this, ex);
        }
    }

}
