package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.messages.Literals;

/**
 * Removes the selected child from the selected person's side. When two parents remain and only
 * this one disconnects, the child moves to a one-partner family of the other parent.
 */
public final class DisconnectChildAction extends AppAction {

    private final MainWindow window;

    private ChoiceDialog disconnectDialog;

    public DisconnectChildAction(final MainWindow window) {
        this.window = window;
        setName(Literals.literal("Action|Child|Disconnect"));
        setActionCommand("ChildDisconnectAction");
        setAccelerators(null, window.getSettings().getShortcut("ChildDisconnectAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Get the selected person and child
        final Person person = window.getViewModel().getSelectedPerson();
        final Person child = window.getViewModel().getSelectedChild();
        // Precondition: the selected child has a parent family.
        final Family partnersFamily = child.getParentFamily();

        boolean updateBothParents = false;

        // If the child is connected to two parents, the user must choose whether the other parent should also
        // be disconnected.
        if (partnersFamily.getPartners().size() == 2) {
            // The dialog is created on first use and reused afterwards.
            if (disconnectDialog == null) {
                disconnectDialog = new ChoiceDialog(
                        window,
                        Literals.literal("Msg|AlsoDisconnectFromOtherParent"),
                        ChoiceDialog.IconType.QUESTION);
            }
            disconnectDialog.setVisible(true);
            if (disconnectDialog.isCancelled()) {
                return;
            }
            updateBothParents = disconnectDialog.isYes();
        }

        final FamilyTreeDocument document = window.getDocument();
        final FamilyTree familyTree = document.getFamilyTree().getGenealogyData();

        // Update the parent family
        if (updateBothParents) {
            // The undo mark is tied to the family when both parents are disconnected, otherwise to
            // the selected person.
            document.beginEdit("Edit|Child|Disconnect", partnersFamily);
        } else {
            document.beginEdit("Edit|Child|Disconnect", person);
        }
        // Without updateBothParents, the child stays linked to the other parent through that
        // parent's one-partner family.
        if (partnersFamily.getPartners().size() != 1 && !updateBothParents) {
            // Determine the person from whom the child must be disconnected
            final Person otherParent = partnersFamily.getPartnerOf(person);
            // Before removing the child from the parents' family, save the quality link
            final QualityLink qualityLink = partnersFamily.getQualityLink(child, otherParent);
            // Remove child from parents' family
            partnersFamily.removeQualityLinks(child);
            partnersFamily.removeChild(child);
            // Try to find a family with this parent that contains only this parent
            Family singleFamily = null;
            // An existing one-partner family of the other parent is reused, so no duplicate
            // single-parent families arise.
            for (final Family family: otherParent.getPartnerFamilies()) {
                if (family.getPartners().size() == 1) {
                    singleFamily = family;
                    break;
                }
            }
            // If no such family has been found, create a new one
            if (singleFamily == null) {
                singleFamily = familyTree.createFamily();
                otherParent.addPartnerFamily(singleFamily);
            }
            // Add the child to this new family and restore the quality link
            singleFamily.addChild(child);
            if (qualityLink != null) {
                singleFamily.addQualityLink(qualityLink);
            }
        } else {
            partnersFamily.removeQualityLinks(child);
            partnersFamily.removeChild(child);
            // A family left redundant after removing the child is detached from the selected
            // person.
            if (partnersFamily.isRedundant()) {
                person.removePartnerFamily(partnersFamily);
            }
        }

        document.endEdit();
    }

}
