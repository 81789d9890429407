package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconFactory;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.messages.Translator;

/**
 * Action to delete the selected record.
 */
public class DeleteRecordAction extends AppAction {

    private final MainWindow logViewer;

    public DeleteRecordAction(final MainWindow logViewer) {
        this.logViewer = logViewer;
        setName(Translator.literal("Action|Delete"));
        setTooltip(Translator.literal("Action|Delete"));
        setIcons(IconFactory.IconType.EDIT_DELETE);
        setActionCommand("LogDeleteAction");
        // The shortcut is looked up under the same key as the action command, so both must change
        // together.
        setAccelerators(null, logViewer.getSettings().getKeyStroke("LogDeleteAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Removes from the log buffer the record currently selected in the table model.
        logViewer.getLogBuffer().remove(logViewer.getRecordTable().getModel().getSelectedRecord());
    }

}
