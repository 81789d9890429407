/*
 * Reads the selected person from the view model and stores it as the reference person of the open
 * document's genealogy data. The change is wrapped in a single beginEdit and endEdit pair under
 * the key Edit|Person|SetReference.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Literals;

/**
 * Makes the person in view the reference person of the family tree.
 */
public final class PersonSetReferenceAction extends AppAction {

    private final MainWindow window;

    public PersonSetReferenceAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Person|SetReference"));
        setTooltip(Literals.literal("Action|Person|SetReference"));
        setIcons(IconName.REFERENCE_PERSON);
        setActionCommand("PersonSetReferenceAction");
        setAccelerators(null, window.getSettings().getShortcut("PersonSetReferenceAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Any earlier reference person is simply replaced. beginEdit gets the new person here,
        // whereas the reset action passes the person being removed.
        final Person person = window.getViewModel().getSelectedPerson();
        final FamilyTreeDocument document = window.getDocument();
        document.beginEdit("Edit|Person|SetReference", person);
        document.getFamilyTree().getGenealogyData().setReferencePerson(person);
        // Closes the edit opened above; each run opens exactly one edit and closes it here.
        document.endEdit();
    }

}
