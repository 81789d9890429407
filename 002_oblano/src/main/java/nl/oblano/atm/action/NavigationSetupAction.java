package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.dialog.NavigationDialog;
import nl.oblano.messages.EllipsisMessage;

/**
 * A class for the action that allows us to select navigation items.
 */
public final class NavigationSetupAction extends AppAction {

    private final MainWindow context;
    private NavigationDialog setupDialog;

    /**
     * Creates an instance of this class.
     * @param context the context in which this action is used
     */
    public NavigationSetupAction(final MainWindow context) {

        this.context = context;

        setName(new EllipsisMessage("Action|Reporting|NavigationSetup"));
        setActionCommand("ReportingNavigationSetupAction");

        this.setAccelerators(null, context.getSettings().getShortcut("ReportingNavigationSetupAction"));
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // The dialog is created on first use and kept, so later openings reuse the same instance.
        if (setupDialog == null) {
            setupDialog = new NavigationDialog(context);
        }
        setupDialog.setVisible(true);
        // A cancelled dialog leaves the family tree untouched, and no edit is started.
        if (setupDialog.isCancelled()) {
            return;
        }

        final FamilyTreeDocument document = context.getDocument();
        // beginEdit and endEdit bracket the change as one named edit; the setter must stay between
        // them.
        document.beginEdit("Edit|Navigation");
        document.getFamilyTree().setNavigationItems(setupDialog.getItems());
        document.endEdit();
    }
}
