/*
 * Shows the splash panel with program info and three buttons relabelled License, Libraries and
 * Close. The overridden OK and Apply handlers open child dialogs owned by this one, each created
 * on first use and reused afterwards, and neither of them hides this dialog.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.splash.SplashPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.Literals;

/**
 * Dialog with information about the license.
 */
public final class LicenseDialog extends AppDialog {

    private TextViewerDialog licensePanel;
    private LibrariesDialog librariesDialog;

    /**
     * Constructor.
     * @param application   the main window
     */
    public LicenseDialog(final MainWindow application) {
        super(application);
        setOkText(Literals.literal("Button|License"));
        setApplyText(Literals.literal("Button|Libraries"));
        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getApplyButton(), getCancelButton());
        add(new SplashPanel(application.getProgramInfo()), BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        // As a non-resizable dialog, its size is not remembered by AppDialog and it is packed on
        // first show.
        setResizable(false);
    }

    @Override
    protected void saveData() {
        // Created lazily and kept, so later presses reuse the same viewer.
        if (licensePanel == null) {
            licensePanel = new TextViewerDialog(
                    this, Literals.literal("Title|License"));
        }
        try {
            licensePanel.showText(getApplication().getProgramInfo().getNotes());
        } catch (Exception ex) {
            // Any exception from reading the notes or showing them is reported to the user, and
            // this dialog stays open.
            MessageDialogs.showException(this, ex);
        }
    }

    @Override
    protected void onApply() {
        if (librariesDialog == null) {
            // Owned by this dialog, so hiding this dialog also hides it through
            // BaseDialog.setVisible.
            librariesDialog = new LibrariesDialog(this);
        }
        librariesDialog.setVisible(true);
    }

}
