/*
 * Sets the reference person of the genealogy data to null inside one document edit. beginEdit
 * receives the current reference person, so the edit is opened with the person who loses that
 * role.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Clears the reference person of the family tree.
 */
public final class PersonResetReferenceAction extends AppAction {

    private final MainWindow window;

    public PersonResetReferenceAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Person|ResetReference"));
        setTooltip(Literals.literal("Action|Person|ResetReference"));
        setActionCommand("PersonResetReferenceAction");
        setAccelerators(null, window.getSettings().getShortcut("PersonResetReferenceAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final FamilyTreeDocument document = window.getDocument();
        // The order matters here: after setReferencePerson(null), the old reference person could
        // no longer be read to pass to beginEdit.
        document.beginEdit("Edit|Person|ResetReference", document.getFamilyTree().getGenealogyData().getReferencePerson());
        document.getFamilyTree().getGenealogyData().setReferencePerson(null);
        document.endEdit();
    }

}
