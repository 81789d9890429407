/*
 * Forwards to the action registered under "SiteLoginAction", so opening a site goes through the
 * same path as logging in to it.
 */
package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Opens a site: the same as logging in to it.
 */
public final class SiteOpenAction extends AppAction {

    private final MainWindow application;

    public SiteOpenAction(final MainWindow application) {
        this.application = application;
        setName(Literals.literal("Action|Site|Open"));
        setActionCommand("SiteOpenAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The string is the action command that SiteLoginAction sets for itself.
        application.getActionManager().trigger("SiteLoginAction");
    }

}
