/*
 * Shows an options dialog for an ancestor chart of the selected person. Unless the dialog is
 * cancelled, it lays out the tree with the chosen orientation and number of generations. The tree
 * goes to an image dialog whose title carries the person's full name. Both dialogs are built
 * lazily and kept for later invocations, so their settings persist between runs.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.dialog.AncestorsDialog;
import nl.oblano.atm.dialog.TreeImageDialog;
import nl.oblano.atm.helpers.PartnerUtil;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

public final class MaintenanceAncestorsAction extends AppAction {

    private AncestorsDialog ancestorsDialog;

    private TreeImageDialog ancestorsView;

    private final MainWindow app;

    public MaintenanceAncestorsAction(final MainWindow app) {
        this.app = app;
        setName(new EllipsisMessage("Action|Maintenance|Ancestors"));
        setTooltip(Literals.literal("Action|Maintenance|Ancestors"));
        setIcons(IconName.ANCESTOR_TREE);
        setActionCommand("MaintenanceAncestorsAction");
        setAccelerators(null, app.getSettings().getShortcut("MaintenanceAncestorsAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        // The subject is read before the options dialog opens and is later dereferenced without a
        // check, so a person must be selected when this runs.
        final Person subject = app.getViewModel().getSelectedPerson();
        if(ancestorsDialog == null) {
            ancestorsDialog = new AncestorsDialog(app);
        }
        ancestorsDialog.setVisible(true);
        if(ancestorsDialog.isCancelled()) {
            return;
        }

        if(ancestorsView == null) {
            ancestorsView = new TreeImageDialog(app);
        }
        // The title and tree are replaced on every run because the image dialog is reused.
        ancestorsView.setDialogTitle(new MessageKey("Title|AncestorsOf", subject.getName().getFullName()));
        ancestorsView.setTree(PartnerUtil.layoutTree(subject,
                ancestorsDialog.getOrientation(), ancestorsDialog.getGenerations()));

    }

}
