/*
 * Shows a non-modal dialog for jumping to a family by its id, but only once genealogy data is
 * loaded. The dialog is created on first use and the same instance is shown again on later
 * invocations.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.PlainText;

/**
 * Action for going to a family by its id.
 */

public final class GoToFamilyAction extends AppAction {

    private GoToFamilyDialog dialog;
    private final MainWindow app;

    public GoToFamilyAction(final MainWindow app) {

        super();

        this.app = app;
        setName(new PlainText("Ga naar familie"));
        setActionCommand("GoToFamilyAction");
        // The shortcut is looked up in the settings under the same key as the action command.
        setAccelerators(null, app.getSettings().getShortcut("GoToFamilyAction"));

    }

    @Override
    public void actionPerformed(final ActionEvent event) {

        // With no data loaded there are no families to search, so the action does nothing.
        if(this.app.getGenealogyData() == null) {
            return;
        }

        if(this.dialog == null) {
            this.dialog = new GoToFamilyDialog(this.app);
        }

        this.dialog.setVisible(true);

    }

}
