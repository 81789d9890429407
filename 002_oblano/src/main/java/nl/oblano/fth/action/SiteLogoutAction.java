/*
 * Disconnects the main window's session when triggered. It takes no input and keeps no state of
 * its own.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Closes the connection to the site.
 */
public final class SiteLogoutAction extends AppAction {

    private final MainWindow application;

    public SiteLogoutAction(final MainWindow application) {
        this.application = application;
        setName(Literals.literal("Action|Site|Logout"));
        setTooltip(Literals.literal("Action|Site|Logout"));
        setActionCommand("SiteLogoutAction");
        // The first accelerator argument is null. The second is the shortcut stored under this
        // action's command string.
        setAccelerators(null, application.getApplicationSettings().getShortcut("SiteLogoutAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        application.getSession().disconnect();
    }

}
