package nl.oblano.application.actions;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Base class for the actions that save a document in another file.
 */
public abstract class SaveAsAction extends WindowAction {

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     */
    protected SaveAsAction(final MainWindow window) {
        super(window);
        setName(new EllipsisMessage("Action|File|SaveAs"));
        setTooltip(Literals.literal("Action|File|SaveAs"));
        setIcons(IconLibrary.IconName.DOCUMENT_SAVE_AS);
        setActionCommand("FileSaveAsAction");
        setAccelerators(KeyboardShortcuts.getSaveAsKeyStroke(),
                        window.getApplicationSettings().getShortcut("FileSaveAsAction"));
    }

}
