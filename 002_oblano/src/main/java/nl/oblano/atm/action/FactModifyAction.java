package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.dialog.FactDialog;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * This class represents the action for modifying the selected fact.
 */
public final class FactModifyAction extends AppAction implements PropertyChangeListener {

    private final MainWindow mainWindow;

    /**
     * Created on first use; once set, every later invocation in show mode reuses it instead of
     * opening a new dialog.
     */
    private FactDialog dialog;

    /**
     * The fact being edited; propertyChange may swap it for its replacement while editing runs.
     */
    private Fact fact;

    public FactModifyAction(final MainWindow mainWindow) {

        this.mainWindow = mainWindow;

        setName(new EllipsisMessage("Action|Fact|Modify"));

        setActionCommand("FactModifyAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("FactModifyAction"));

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        this.mainWindow.getTreeView().setKind(SubjectKind.MISCELLANEOUS);

        final Person person = this.mainWindow.getViewModel().getSelectedPerson();

        this.fact = this.mainWindow.getViewModel().getFact();

        // When the tree is locked, the fact is edited through the navigator; otherwise it is
        // shown in a read-only FactDialog, which is reused once it exists.
        if(this.mainWindow.isFamilyTreeLocked()) {

            final FamilyTreeDocument document = this.mainWindow.getDocument();

            // Listening only while editFact runs lets propertyChange follow the fact if the
            // person's list changes, so replaceFact targets the current object.
            person.addPropertyChangeListener(this);

            document.setBatchMode(true);
            final Fact newFact = this.mainWindow.getNavigator().editFact(this.fact);
            document.setBatchMode(false);

            // Removed before replaceFact so the listener does not react to this action's own
            // replacement.
            person.removePropertyChangeListener(this);

            if(newFact == null) {
                document.undoPendingEdits();
            }
            else {
                // Pending edits are replayed inside the named edit so the replacement and changes
                // made while editing undo as one step.
                document.beginEdit("Edit|Fact", person);
                document.redoPendingEdits();
                person.replaceFact(this.fact, newFact);
                document.endEdit();
            }

        }
        else {

            if(this.dialog == null) {
                this.dialog = new FactDialog(this.mainWindow, false);
            }
            this.dialog.editFact(this.fact);

        }

    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        if(evt.getPropertyName().equals("Facts")) {

            final List oldList = (List)evt.getOldValue();
            final List newList = (List)evt.getNewValue();

            // Compare old and new list and remember removed and added fact
            Fact removedFact = null;
            Fact addedFact = null;

            for(final Object old: oldList) {
                if(!newList.contains(old)) {
                    removedFact = (Fact)old;
                    break;
                }
            }

            for(final Object newFact: newList) {
                if(!oldList.contains(newFact)) {
                    addedFact = (Fact)newFact;
                    break;
                }
            }

            // Replace removed with the added fact
            if(removedFact != null && removedFact.equals(this.fact)) {
                this.fact = addedFact;
            }

        }

    }

    /**
     * Updates the action name and state of the action.
     */
    public void updateState() {

        // The label depends on the lock state, but enabling depends only on whether a fact is
        // selected.
        if(this.mainWindow.isFamilyTreeLocked()) {
            setName(new EllipsisMessage("Action|Fact|Modify"));
        }
        else {
            setName(Literals.literal("Action|Fact|Show"));
        }

        setEnabled(this.mainWindow.getViewModel().getFact() != null);

    }

}
