package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.ErrorHandler;
import nl.oblano.application.ui.IconFactory;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.messages.Translator;

/**
 * Action to clear the record buffer.
 */
public class ClearBufferAction extends AppAction {

    private final MainWindow logViewer;

    public ClearBufferAction(final MainWindow logViewer) {
        this.logViewer = logViewer;
        setName(Translator.literal("Action|View|ClearBuffer"));
        setTooltip(Translator.literal("Action|View|ClearBuffer"));
        setIcons(IconFactory.IconType.EDIT_CLEAR);
        setActionCommand("ViewClearBufferAction");
        // The shortcut is looked up under the same key as the action command.
        setAccelerators(null, logViewer.getSettings().getKeyStroke("ViewClearBufferAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The whole buffer is cleared only after the user confirms, because every record is
        // removed.
        if (ErrorHandler.confirm(logViewer, Translator.literal("Question|ConfirmClearBuffer"))) {
            logViewer.getLogBuffer().clear();
        }
    }

}
