/*
 * Shows the application information, with its button row turned into License, Libraries and Close.
 * The License button opens a license viewer and the Libraries button opens a libraries dialog.
 * Each of these is created on first use and then reused.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.panel.ContentView;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.text.TextKeys;

/**
 * This class represents a dialog that displays information about the application, with buttons for
 * the license and the libraries used.
 */

public final class LicenseDialog extends ButtonDialog{

    private LicenseViewer licenseViewer;
    private LibrariesDialog librariesDialog;

    public LicenseDialog(final ApplicationWindow applicationWindow){
        super(applicationWindow);
        setResizable(false);
        setOkText(TextKeys.keyOf("Button|License"));
        setApplyText(TextKeys.keyOf("Button|Libraries"));
        setCancelText(TextKeys.keyOf("Button|Close"));

        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getApplyButton(), getCancelButton());

        add(new ContentView(applicationWindow.getApplicationInfo()), BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * Overrides the default, which hides the dialog, so the About content stays open behind the
     * license viewer.
     */
    @Override
    protected void accept(){
        if(licenseViewer == null){
            licenseViewer = new LicenseViewer(this, TextKeys.keyOf("Title|License"));
        }
        try{
            licenseViewer.showLicense(getApplicationWindow().getApplicationInfo().getLicense());
        }catch(Exception ex){
            Dialogs.showException(this, ex);
        }
    }

    @Override
    protected void apply(){
        // Created once with this dialog as parent. Later clicks show the same instance again.
        if(librariesDialog == null){
            librariesDialog = new LibrariesDialog(this);
        }
        librariesDialog.setVisible(true);
    }

}
