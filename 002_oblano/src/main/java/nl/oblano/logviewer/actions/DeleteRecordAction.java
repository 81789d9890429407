/*
 * Removes the record selected in the record table from the log buffer. It wraps the record in a
 * one-element list because removeRecords takes a collection.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;
import java.util.Collections;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Action to delete the selected record.
 */
public class DeleteRecordAction extends AppAction {

    private final MainWindow logViewer;

    public DeleteRecordAction(final MainWindow logViewer) {
        this.logViewer = logViewer;
        setName(Literals.literal("Action|Delete"));
        setTooltip(Literals.literal("Action|Delete"));
        setIcons(IconLibrary.IconName.EDIT_DELETE);
        setActionCommand("LogDeleteAction");
        // The shortcut is looked up under the action command, so both keys must stay the same.
        setAccelerators(null, logViewer.getSettings().getShortcut("LogDeleteAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Only the single selected item is passed on, as an immutable singleton list.
        logViewer.getLogBuffer().removeRecords(Collections.singletonList(logViewer.getRecordTable().getTable().getSelectedItem()));
    }

}
