/*
 * Delegates removal of scan pages to a ScanPageRemover built for the main window. The remover is
 * created on the first invocation, and the same instance is reused afterwards, so any state it
 * keeps carries over between calls.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.material.ScanPageRemover;
import nl.oblano.messages.Literals;

public final class RemoveScanPagesAction extends AppAction {

    private final MainWindow window;

    private ScanPageRemover pageRemover;

    public RemoveScanPagesAction(final MainWindow window) {
        super();
        this.window = window;
        setName(Literals.literal("Action|Material|RemoveScanPages"));
        setIcons(IconLibrary.IconName.EDIT_CLEAR);
        setActionCommand("ScanPagesRemoveAction");
        setAccelerators(null, window.getSettings().getShortcut("ScanPagesRemoveAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if (pageRemover == null) {
            pageRemover = new ScanPageRemover(window);
        }
        pageRemover.removeScanPages();
    }

}
