/*
 * Closes the open family tree after letting the user save changes. Pending fact edits are stopped
 * first, a save question is repeated while the document stays modified, and then the document is
 * closed, logged and removed from the main window.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.MainWindowAction;
import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes the current family tree.
 *
 */
public final class CloseFamilyTreeAction extends MainWindowAction {

    private static final Logger log = LoggerFactory.getLogger(CloseFamilyTreeAction.class);

    /**
     * Created the first time a modified document is closed, and reused afterwards.
     */
    private ChoiceDialog saveDialog;

    private final MainWindow app;


    public CloseFamilyTreeAction(final MainWindow app) {
        super(app);
        this.app = app;
        setName(Literals.literal("Action|File|CloseFamilyTree"));
        setTooltip(Literals.literal("Action|File|CloseFamilyTree"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Ends any fact edit in progress first, so its value is included in the modified check and
        // in a save.
        app.getFactEditor().stopEditing();
        final FamilyTreeDocument document = app.getDocument();
        // Loops because a save may leave the document modified. Cancel aborts the close, Yes
        // triggers the save action and checks again, and any other answer closes without saving.
        while (document.isModified()) {
            if (saveDialog == null) {
                saveDialog = new ChoiceDialog(
                        app,
                        Literals.literal("Msg|SaveFamilyTreeModifications"),
                        ChoiceDialog.IconType.WARNING
                );
            }
            saveDialog.setVisible(true);
            if (saveDialog.isCancelled()) {
                return;
            } else if (saveDialog.isYes()) {
                app.getViewModel().trigger("FileSaveAction");
            } else {
                break;
            }
        }
        document.closeDocument();
        // Only a document that has a file gets a log entry.
        if (document.getFile() != null) {
            log.info(Messages.getText("Info|FileClosed", document.getFile()));
        }
        app.setDocument((FamilyTreeDocument)null);
    }

}
