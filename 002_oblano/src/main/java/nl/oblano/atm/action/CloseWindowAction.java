/*
 * Closes the window's document by triggering the close action, and clears the shown person and
 * refreshes every view only when the document really was closed.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.WindowAction;
import nl.oblano.atm.MainWindow;

/**
 * Closes the family tree and clears the views.
 *
 */
public final class CloseWindowAction extends WindowAction {

    private final MainWindow app;


    public CloseWindowAction(final MainWindow app) {
        super(app);
        this.app = app;
        setActionCommand("FileCloseWindowAction");
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if (app.getDocument() != null && app.getDocument().isModified()) {
            // Raises the window so that a save question from the close action is visible.
            app.toFront();
        }
        app.getViewModel().trigger("FileCloseAction");
        // The close action may have been cancelled, leaving the document open.
        if (app.getDocument() == null) {
            app.showPerson(null);
            app.getViewModel().refreshAll();
        }
    }

}
