package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

/**
 * Downloads the selected files to the current local folder.
 * The work is done by the panel's listener, which dispatches on the command.
 */
public final class FileDownloadAction extends AppAction {

    private final ActionListener listener;

    public FileDownloadAction(final ActionListener listener) {
        this.listener = listener;
        setName(Literals.literal("Action|File|Download"));
        setTooltip(Literals.literal("Action|File|Download"));
        setIcons(IconLibrary.IconName.DOWNLOAD);
        setActionCommand("FileDownloadAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), getActionCommand()));
    }

}
