package nl.oblano.fth.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.connection.SiteLoginDialog;
import nl.oblano.fth.data.Site;
import nl.oblano.messages.Literals;

/**
 * Lets the user pick a site and logs in to it. The site is remembered, so the next login
 * preselects it.
 */
public final class SiteLoginAction extends AppAction {

    private final MainWindow application;

    private SiteLoginDialog dialog;

    public SiteLoginAction(final MainWindow application) {
        this.application = application;
        setName(Literals.literal("Action|Site|Login"));
        setTooltip(Literals.literal("Action|Site|Login"));
        setActionCommand("SiteLoginAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("SiteLoginAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (dialog == null) {
            dialog = new SiteLoginDialog(application);
        }
        dialog.setVisible(true);
        final Site site = dialog.getSelectedSite();
        // Null when the dialog was cancelled.
        if (site != null) {
            application.getSettings().setSiteId(site.getId());
            application.getSession().connect(site);
        }
    }

}
