/*
 * Shows recently opened family trees from window.getRecentFiles(), and choosing an entry loads
 * that file through the window's file loader.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.RecentFileAction;
import nl.oblano.application.actions.ToggleAction;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Reopens a recently opened family tree.
 */
public final class RecentFamilyTreeAction extends ToggleAction {


    private final MainWindow window;


    public RecentFamilyTreeAction(final MainWindow window) {
        super(window.getRecentFiles(), "AtmFile");
        this.window = window;
        setName(Literals.literal("Menu|File|RecentFamilyTrees"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        // The entry that fired the event is looked up; its value is passed to the loader, and
        // nothing happens when no entry is found.
        final RecentFileAction action = (RecentFileAction)KeyboardShortcuts.getSourceAction(e);
        if(action != null) {
            window.getFileHandler().getFileLoader().loadFile(action.getValue());
        }
    }


}
