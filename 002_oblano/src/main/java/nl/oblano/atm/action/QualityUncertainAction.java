/*
 * Provides one check item per relation role that marks the link between the selected person and
 * another person, or a witness association, as uncertain. updateEnabled reads the current quality
 * to set the enabled state and the check mark; it is called from refresh with the view model's
 * person for the role, or from setPerson with an explicit person. actionPerformed writes the check
 * state back. For parent, partner and child it adds or removes a QualityLink on the family
 * concerned, and for witness roles it replaces the association with a copy whose quality is
 * UNCERTAIN or null.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.CheckAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.filter.HelpKeys;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.LowerCaseEnumLabel;
import nl.oblano.messages.Literals;

/**
 * Marks the link between the selected person and a relative or witness as uncertain.
 */
public final class QualityUncertainAction extends CheckAction {


    /**
     * The roles this action is built for; getRelationTypes returns this same array.
     */
    private static final RelationRole[] relationTypes = {
            RelationRole.PARENT,
            RelationRole.PARTNER,
            RelationRole.CHILD,
            RelationRole.PERSONAL_EVENT_WITNESS,
            RelationRole.RELATIONSHIP_WITNESS
    };


    private final MainWindow window;
    private final RelationRole relationType;


    /**
     * The other person set through setPerson; while null, actionPerformed asks the view model for
     * the person of the role.
     */
    private Person person;


    public QualityUncertainAction(final MainWindow window, final RelationRole relationType) {
        this.window = window;
        this.relationType = relationType;
        setName(Literals.literal("Action|Quality|Uncertain"));
        setActionCommand(actionName(relationType));
    }


    public static RelationRole[] getRelationTypes() {
        return relationTypes;
    }


    public static String actionName(final RelationRole relationType) {
        // The command is "Quality-", then the role's string form, then "-Action", giving one
        // distinct command per role.
        return "Quality-" + relationType + "-Action";
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        final Person selectedPerson = window.getViewModel().getSelectedPerson();
        final FamilyTreeDocument treeDocument = window.getDocument();

        if(relationType == RelationRole.PARENT || relationType == RelationRole.PARTNER || relationType == RelationRole.CHILD) {

            final Person otherPerson;
            if(person == null) {
                otherPerson = window.getViewModel().getPerson(relationType);
            }
            else {
                otherPerson = person;
            }
            // For a child the selected person comes first in the edit description, and for parent
            // or partner the other person comes first.
            if(relationType == RelationRole.CHILD) {
                treeDocument.beginEdit(HelpKeys.getRelationHelpKey(relationType), selectedPerson, otherPerson);
            }
            else {
                treeDocument.beginEdit(HelpKeys.getRelationHelpKey(relationType), otherPerson, selectedPerson);
            }

            // The link lives on a family: for a parent, the selected person's parent family; for a
            // partner, the selected family; for a child, the child's own parent family.
            final Family f;
            if(relationType == RelationRole.PARENT) {
                f = selectedPerson.getParentFamily();
            }
            else if(relationType == RelationRole.PARTNER) {
                f = window.getViewModel().getSelectedFamily();
            }
            else {
                f = otherPerson.getParentFamily();
            }

            // A cleared check removes the link stored for this pair, and a set check adds a new
            // link for the pair.
            if(!isSelected()) {
                f.removeQualityLink(f.getQualityLink(selectedPerson, otherPerson));
            }
            else {
                f.addQualityLink(new QualityLink(selectedPerson, otherPerson));
            }
        }
        else if(RelationRole.isWitness(relationType)) {
            final Association association = window.getViewModel().getRelativeData(relationType).getAssociation();
            treeDocument.beginEdit(HelpKeys.getRelationHelpKey(relationType), association.getWitness(), associationLabel(association), selectedPerson);
            // Both sides receive the same new copy through replace calls, so the witness and the
            // owner keep referring to one shared object.
            final Association newAssociation = new Association(association);
            if(!isSelected()) {
                // Setting the quality to null makes updateEnabled show the item unchecked again.
                newAssociation.setQuality((Quality)null);
            }
            else {
                newAssociation.setQuality(Quality.UNCERTAIN);
            }
            association.getWitness().replaceActiveAssociation(association, newAssociation);
            association.getOwner().replacePassiveAssociation(association, newAssociation);
        }
        treeDocument.endEdit();
    }


    public void refresh() {
        updateEnabled(window.getViewModel().getPerson(relationType));
    }


    public void setPerson(final Person person) {
        this.person = person;
        updateEnabled(person);
    }


    private void updateEnabled(final Person person) {

        final Person selectedPerson = window.getViewModel().getSelectedPerson();
        // b holds only when a person is selected and the other person is a real person, not a
        // NullPerson.
        final boolean b = selectedPerson != null && person != null && !(person instanceof NullPerson);
        setEnabled(window.isFamilyTreeLocked() && b);
        // Without both persons, or with an NullPerson, the check mark is cleared and no family
        // or association is looked up.
        if(!b) {
            setSelected(false);
            return;
        }

        Quality quality = null;
        if(relationType == RelationRole.PARENT || relationType == RelationRole.PARTNER || relationType == RelationRole.CHILD) {
            final Family f;
            if(relationType == RelationRole.PARENT) {
                f = selectedPerson.getParentFamily();
            }
            else if(relationType == RelationRole.PARTNER) {
                f = window.getViewModel().getSelectedFamily();
            }
            else {
                f = person.getParentFamily();
            }
            // With no family found, quality stays null and the item is shown unchecked.
            if(f != null) {
                quality = f.getQuality(selectedPerson, person);
            }
        }
        else if(RelationRole.isWitness(relationType)) {
            final Association association = window.getViewModel().getRelativeData(relationType).getAssociation();
            quality = association.getQuality();
        }
        // Any quality other than null or CERTAIN shows as checked, so UNCERTAIN sets the check
        // mark.
        setSelected(quality != null && quality != Quality.CERTAIN);
    }


    private static Translatable associationLabel(final Association association) {
        return new LowerCaseEnumLabel<>(association.getType());
    }


}
