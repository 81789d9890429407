package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconFactory;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.editor.field.Note;
import nl.oblano.messages.LocalizedText;
import nl.oblano.messages.Translator;

public final class ShowNoteAction extends AppAction {

    private final MainWindow mainWindow;
    private final LocalizedText label;
    private final Note note;


    public ShowNoteAction(final MainWindow mainWindow, final LocalizedText label, final Note note) {
        this.mainWindow = mainWindow;
        this.label = label;
        this.note = note;
        setTooltip(Translator.literal("Action|Note|Show"));
        setIcons(IconFactory.IconType.ZOOM);
    }


    @Override
    public Icon getLargeIcon() {
        return getSmallIcon();
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        mainWindow.getNavigator().showNote(label, note);
    }

}
