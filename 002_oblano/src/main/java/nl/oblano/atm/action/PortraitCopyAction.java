/*
 * Places the selected portrait on the shared clipboard singleton. No document edit is opened, and
 * the person keeps the portrait.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.messages.Literals;

/**
 * This class contains the action for making a copy of the portrait in memory.
 */
public final class PortraitCopyAction extends AppAction {

    private final MainWindow app;

    public PortraitCopyAction(final MainWindow app) {
        this.app = app;
        setName(Literals.literal("Action|Portrait|Copy"));
        setActionCommand("PortraitCopyAction");
        setAccelerators(null, app.getSettings().getShortcut("PortraitCopyAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The selection is handed over as is, with no null check here.
        GenealogyClipboard.getInstance().copyPortrait(app.getViewModel().getSelectedPortrait());
    }

}
