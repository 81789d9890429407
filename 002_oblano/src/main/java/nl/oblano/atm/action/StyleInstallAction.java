package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.ReportingStyleDialog;
import nl.oblano.messages.EllipsisMessage;

/**
 * A class for the action that installs a report style.
 */
public final class StyleInstallAction extends AppAction {

    private final MainWindow context;
    private ReportingStyleDialog installDialog;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     */
    public StyleInstallAction(final MainWindow context) {

        this.context = context;

        setName(new EllipsisMessage("Action|Reporting|InstallStyle"));
        setActionCommand("ReportingStyleInstallAction");

        this.setAccelerators(null, context.getSettings().getShortcut("ReportingStyleInstallAction"));
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // Does nothing when the style manager does not allow editing.
        if (!context.getFileHandler().getFolderManager().setUpFamilyTree()) {
            return;
        }

        // The dialog is built on first use and reused afterwards; this action only shows it.
        if (installDialog == null) {
            installDialog = new ReportingStyleDialog(context);
        }
        installDialog.setVisible(true);
    }
}
