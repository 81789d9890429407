/*
 * Icon action that opens the navigator's note editor on a note field's text and writes the edited
 * text back into that field. It has a tooltip and a pencil icon but no name.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.editor.field.Note;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

public final class ModifyNoteAction extends AppAction {

    private final MainWindow mainWindow;
    private final Translatable label;
    private final Note note;


    public ModifyNoteAction(final MainWindow mainWindow, final Translatable label, final Note note) {
        this.mainWindow = mainWindow;
        this.label = label;
        this.note = note;
        setTooltip(Literals.literal("Action|Note|Modify"));
        setIcons(IconLibrary.IconName.PENCIL);
    }


    @Override
    public Icon getLargeIcon() {
        return getSmallIcon();
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        final String text = mainWindow.getNavigator().editNote(label, note.getText());
        // A null result leaves the note's text and focus untouched.
        if ( text == null ) {
            return;
        }

        note.setText(text);
        // Focus goes back to the note field once its text is replaced.
        note.requestFocusInWindow();

    }

}
