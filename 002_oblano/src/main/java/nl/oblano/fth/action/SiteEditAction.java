/*
 * Has no behaviour of its own. It triggers the action registered under the command
 * "SiteConfigurationAction", so editing sites goes through the same path as configuring them.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Edits the sites: the same as the site configuration.
 */
public final class SiteEditAction extends AppAction {

    private final MainWindow application;

    public SiteEditAction(final MainWindow application) {
        this.application = application;
        setName(Literals.literal("Action|Site|Edit"));
        setActionCommand("SiteEditAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The string is the action command that SiteConfigurationAction sets for itself.
        application.getActionManager().trigger("SiteConfigurationAction");
    }

}
