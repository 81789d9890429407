/*
 * Shows the site configuration dialog and then saves the main window's configuration. The dialog
 * is created on the first call, and the same instance is shown on each later call.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.connection.SiteConfigurationDialog;
import nl.oblano.messages.Literals;

/**
 * Shows the site configuration dialog and saves the sites when they were changed.
 */
public final class SiteConfigurationAction extends AppAction {

    private final MainWindow application;

    private SiteConfigurationDialog dialog;

    public SiteConfigurationAction(final MainWindow application) {
        this.application = application;
        setName(Literals.literal("Action|Site|Configuration"));
        setTooltip(Literals.literal("Action|Site|Configuration"));
        setIcons(IconLibrary.IconName.SETTINGS);
        setActionCommand("SiteConfigurationAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("SiteConfigurationAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (dialog == null) {
            dialog = new SiteConfigurationDialog(application);
        }
        // saveConfiguration runs as soon as setVisible returns, on every invocation. It does not
        // check whether anything in the dialog changed.
        dialog.setVisible(true);
        application.saveConfiguration();
    }

}
