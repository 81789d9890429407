/*
 * Asks the user for confirmation and then empties the log viewer's record buffer. The constructor
 * sets the label, tooltip, icon, command and shortcut, and actionPerformed does the clearing.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Action to clear the record buffer.
 */
public class ClearBufferAction extends AppAction {

    private final MainWindow logViewer;

    public ClearBufferAction(final MainWindow logViewer) {
        this.logViewer = logViewer;
        setName(Literals.literal("Action|View|ClearBuffer"));
        setTooltip(Literals.literal("Action|View|ClearBuffer"));
        setIcons(IconLibrary.IconName.EDIT_CLEAR);
        setActionCommand("ViewClearBufferAction");
        // The shortcut is read from the viewer's settings under the same key as the action
        // command, so the two strings must match.
        setAccelerators(null, logViewer.getSettings().getShortcut("ViewClearBufferAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // If the user declines, the buffer is left untouched.
        if (MessageDialogs.confirm(logViewer, Literals.literal("Question|ConfirmClearBuffer"))) {
            logViewer.getLogBuffer().clear();
        }
    }

}
