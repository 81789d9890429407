/*
 * Lets the user pick picture files in a PictureOpenChooser and turns each file into a media path
 * through the file handler's folders. One Portrait is added to the selected person for each file.
 * All portraits from one run are added inside a single beginEdit and endEdit pair, so they form
 * one edit.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.filechooser.PictureOpenChooser;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Connects picture files chosen by the user as portraits of the person in view. The files stay
 * where they are.
 */
public final class PortraitConnectAction extends AppAction {

    private final MainWindow window;
    private PictureOpenChooser fileChooser;

    public PortraitConnectAction(final MainWindow window) {
        this.window = window;
        setName(new EllipsisMessage("Action|Portrait|Connect"));
        setTooltip(Literals.literal("Action|Portrait|Connect"));
        setIcons(IconName.LINK);
        setActionCommand("PortraitConnectAction");
        setAccelerators(null, window.getSettings().getShortcut("PortraitConnectAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The chooser is created on first use and kept, so later runs reuse the same chooser.
        if (fileChooser == null) {
            fileChooser = new PictureOpenChooser(window);
        }
        final List<File> files = fileChooser.chooseFiles();
        // A cancelled chooser gives no files; nothing is connected.
        if (files == null || files.isEmpty()) {
            return;
        }
        // The person and the document are read only after a non-empty choice, so a cancel never
        // opens an edit.
        final Person person = window.getViewModel().getSelectedPerson();
        final FamilyTreeDocument treeDocument = window.getDocument();
        treeDocument.beginEdit("Edit|Portrait|Connect", person);
        for (final File file : files) {
            // Each file becomes its own Portrait, built from the path returned by toMediaPath, in
            // the order the chooser returned the files.
            person.addPortrait(new Portrait(window.getFileHandler().getFolders().toMediaPath(file)));
        }
        treeDocument.endEdit();
    }

}
