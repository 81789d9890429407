/*
 * Shows how the currently selected person is related to another person the user picks. The steps
 * are: read the selection, ask for the relative, reject the same person, and ask for a route type.
 * It then finds a route with PartnerUtil and shows its layout in a tree image dialog. Each dialog
 * is built on first use and reused. A cancel or an empty result stops the action, with a warning
 * or information message where the code shows one.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.dialog.RouteTypeChooser;
import nl.oblano.atm.dialog.TreeImageDialog;
import nl.oblano.atm.helpers.PartnerUtil;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

public final class KinshipAction extends AppAction {

    private static final Translatable TITLE_KINSHIP = Literals.literal("Title|Kinship");
    private static final Translatable BUTTON_SELECT = Literals.literal("Button|Select");

    private final MainWindow window;
    private TreeImageDialog treeDialog;
    private RouteTypeChooser routeTypeChooser;

    public KinshipAction(final MainWindow window) {
        this.window = window;
        setName(new EllipsisMessage("Action|Maintenance|Kinship"));
        setTooltip(Literals.literal("Action|Maintenance|Kinship"));
        setIcons(IconLibrary.IconName.KINSHIP_CHART);
        setActionCommand("MaintenanceKinshipAction");
        setAccelerators(null, window.getSettings().getShortcut("MaintenanceKinshipAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        // Read before the picker opens, so the route starts from whoever was selected when the
        // action was invoked.
        final Person person = window.getViewModel().getSelectedPerson();
        final Person relative = window.getNavigator().selectPerson(TITLE_KINSHIP, BUTTON_SELECT);
        if ( relative == null ) {
            return;
        }

        // Reference comparison: only the very same Person object counts as identical here.
        if ( person == relative ) {
            MessageDialogs.showWarning(window, Literals.literal("Msg|PersonAndRelativeAreIdentical"));
            return;
        }

        if ( routeTypeChooser == null ) {
            routeTypeChooser = new RouteTypeChooser(window);
        }
        routeTypeChooser.setVisible(true);

        if ( routeTypeChooser.isCancelled() ) {
            return;
        }

        // A raw List; if it is empty, no route was found for the chosen route type and the user is
        // told so.
        final List route = PartnerUtil.findRoute(person, relative, routeTypeChooser.getSelection());
        if ( route.isEmpty() ) {
            MessageDialogs.showInformation(window, Literals.literal("Msg|NoKinshipFound"));
            return;
        }

        // The title is set only on creation, since later runs just replace the tree shown in the
        // same dialog.
        if ( treeDialog == null ) {
            treeDialog = new TreeImageDialog(window);
            treeDialog.setDialogTitle(Literals.literal("Title|Kinship"));
        }
        treeDialog.setTree(PartnerUtil.layoutPath(route));

    }

}
