package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

/**
 * Uploads the selected files to the current remote folder.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FileUploadAction extends AppAction {

    private final ActionListener listener;

    public FileUploadAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|File|Upload"));
        setTooltip(Literals.literal("Action|File|Upload"));
        setIcons(IconLibrary.IconName.UPLOAD);
        setActionCommand("FileUploadAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
