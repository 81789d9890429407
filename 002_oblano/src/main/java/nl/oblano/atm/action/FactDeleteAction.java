/*
 * Deletes the current fact from the selected person after the user confirms. When the fact has
 * material, a MaterialDisconnection is set up first. Aborting it cancels the delete, and a
 * disconnection without a plan is dropped so the material is left as is. The disconnection and the
 * removal run inside one "Edit|Fact|Delete" edit, and the result of moving the file is reported
 * only after that edit ends.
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
import nl.oblano.atm.material.MaterialDisconnection;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for deleting a fact of the selected person.
 */
public final class FactDeleteAction extends AppAction {

    private final MainWindow mainWindow;

    public FactDeleteAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(Literals.literal("Action|Fact|Delete"));
        setActionCommand("FactDeleteAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("FactDeleteAction"));

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        this.mainWindow.getTreeView().setKind(SubjectKind.MISCELLANEOUS);

        // Confirmation comes before anything reads the selection or changes the document, so
        // declining leaves everything untouched.
        if(!MessageDialogs.confirm(this.mainWindow, Literals.literal("Confirm|DeleteFact"))) {
            return;
        }

        final Person person = this.mainWindow.getViewModel().getSelectedPerson();
        final Fact fact = this.mainWindow.getViewModel().getFact();

        MaterialDisconnection dc = null;

        if(fact.hasMaterial()) {

            dc = new MaterialDisconnection(
                    this.mainWindow,
                    fact.getSource().getSourceMaterial(),
                    Literals.literal("Msg|FactHasMaterial"));
            if(dc.isAborted()) {
                return;
            }

            if(!dc.hasPlan()) {
                dc = null;
            }

        }

        final FamilyTreeDocument document = this.mainWindow.getDocument();

        document.beginEdit("Edit|Fact|Delete", person);

        // Disconnect material
        boolean moved = false;
        if(dc != null) {
            // Applied inside the edit and before removeFact, so the material change and the
            // deletion form a single undo step.
            moved = dc.apply(document.getMaterials());
        }

        person.removeFact(fact);

        document.endEdit();

        // Report moved file
        if(dc != null) {
            if(!moved) {
                MessageDialogs.showWarning(this.mainWindow, Labels.failedToMoveFile);
            }
            else if(this.mainWindow.getSettings().getOptionValue("Show.DisconnectedMaterial")) {
                MessageDialogs.showInformation(this.mainWindow, new MessageKey("Msg|FileMovedTo", dc.getFile()));
            }
        }

    }

}
