/*
 * Opens a file list dialog over the selected person's portrait files that exist, starting at the
 * selected portrait. The loop keeps only existing files, and i counts just those, so the stored
 * index is a position in the filtered list rather than in the person's portrait list.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.messages.Literals;

/**
 * Shows the portrait files of the selected person.
 */
public final class PortraitShowAction extends AppAction {


    private final MainWindow window;
    private final FamilyTreeFolders materialManager;


    public PortraitShowAction(final MainWindow window) {
        this.window = window;
        materialManager = window.getFileHandler().getFolders();
        setName(Literals.literal("Action|Portrait|Show"));
        setIcons(IconLibrary.IconName.ZOOM);
        setTooltip(Literals.literal("Action|Portrait|Show"));
        setActionCommand("PortraitShowAction");
        setAccelerators(null, window.getSettings().getShortcut("PortraitShowAction"));
    }


    @Override
    public Icon getLargeIcon() {
        return getSmallIcon();
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        final Person person = window.getViewModel().getSelectedPerson();
        final Portrait portrait = window.getViewModel().getSelectedPortrait();

        final List<File> files = new ArrayList<>();
        // The index stays -1 if the selected portrait is not among the person's portraits or its
        // file does not exist; then nothing is shown.
        int portraitIndex = -1;
        int i = 0;
        // Example: portraits A (file missing), B and C, with C selected; files becomes [B, C] and
        // portraitIndex is 1, because A never advanced i.
        for(final Portrait p: person.getPortraits()) {
            if(p == portrait && materialManager.getMediaFile(p.getMaterial()).isFile()) {
                // i is read before it is incremented below, so it equals this file's position in
                // files.
                portraitIndex = i;
            }
            final File portraitFile = materialManager.getMediaFile(p.getMaterial());
            if(portraitFile.isFile()) {
                files.add(portraitFile);
                i++;
            }
        }

        if(portraitIndex < 0) {
            return;
        }
        // The index points into files, the same list that is shown.
        MessageDialogs.showFileList(window, files, portraitIndex);

    }


}
