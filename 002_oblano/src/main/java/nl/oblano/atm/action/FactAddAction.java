/*
 * Adds a fact, entered through the navigator, to the selected person as one "Edit|Fact|Add"
 * undoable edit and shows it in the fact editor. The navigator runs with document batch mode on.
 * Its pending edits are undone when it returns no fact or a fact the person already holds, and
 * otherwise replayed inside the new edit.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for adding a fact
 * to the selected person.
 */
public final class FactAddAction extends AppAction {

    private final MainWindow mainWindow;

    public FactAddAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(new EllipsisMessage("Action|Fact|Add"));

        setActionCommand("FactAddAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("FactAddAction"));

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        this.mainWindow.getTreeView().setKind(SubjectKind.MISCELLANEOUS);

        final Person person = this.mainWindow.getViewModel().getSelectedPerson();

        final FamilyTreeDocument document = this.mainWindow.getDocument();

        document.setBatchMode(true);
        final Fact fact = this.mainWindow.getNavigator().editFact(null);
        document.setBatchMode(false);

        if(fact == null) {
            document.undoPendingEdits();
        }
        // Check for duplicate facts
        else if(person.getFacts().contains(fact)) {
            MessageDialogs.showInformation(this.mainWindow, Literals.literal("Msg|DuplicateFact"));
            document.undoPendingEdits();
        }
        else {
            document.beginEdit("Edit|Fact|Add", person);
            // Replayed after beginEdit so the navigator's edits and addFact fall in the same undo
            // step.
            document.redoPendingEdits();
            person.addFact(fact);
            document.endEdit();

            this.mainWindow.getFactEditor().showFact(fact);
        }

    }

}
