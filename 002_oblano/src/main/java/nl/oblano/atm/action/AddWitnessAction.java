/*
 * Creates a new person through the person-creation dialog and records that person as a witness of
 * a life event owner. For personal-event witnesses the owner is the selected person; for every
 * other role it is the selected family. After the dialog, the user also picks an association type
 * for the role, and cancelling either step ends the action with no change. The new person is added
 * to the genealogy data and joined to the owner by one Association, stored as active on the
 * witness and passive on the owner, all inside one begin/end edit pair.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.dialog.PersonCreateDialog;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.LowerCaseEnumLabel;
import nl.oblano.messages.Literals;

/**
 * Action to add a witness.
 */
public final class AddWitnessAction extends AppAction {

  private final MainWindow application;
  /**
   * Role fixed at construction; it picks the owner and is passed to the association-type
   * selection.
   */
  private final RelationRole witnessType;

  /**
   * Constructor.
   */
  public AddWitnessAction(
      final MainWindow application, final RelationRole witnessType) {

    this.application = application;
    this.witnessType = witnessType;

    setName(new EllipsisMessage("Action|Witness|Add"));
    setIcons(IconName.PERSON_ADD);
    setActionCommand(witnessActionName(witnessType));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Both selections are captured before the dialog is shown, and only one of them is used once
    // the role is checked.
    final GenealogyEntity personalLifeEventOwner = this.application.getViewModel().getSelectedPerson();
    final GenealogyEntity relationshipLifeEventOwner = this.application.getViewModel().getSelectedFamily();

    final PersonCreateDialog dialog = this.application.getNavigator().getPersonCreateDialog();
    dialog.setDialogTitle(Literals.literal("Title|AddWitness"));
    dialog.setVisible(true);
    if (dialog.isCancelled()) {
      return;
    }
    final Person person = dialog.getPerson();
    final GenealogyEntity lifeEventOwner;
    // Only PERSONAL_EVENT_WITNESS uses the selected person; any other role uses the selected
    // family.
    if (this.witnessType == RelationRole.PERSONAL_EVENT_WITNESS) {
      lifeEventOwner = personalLifeEventOwner;
    }
    else {
      lifeEventOwner = relationshipLifeEventOwner;
    }
    final Association.Type associationType = this.application.getNavigator().selectAssociationType(
        this.witnessType);
    // A null type means the selection was dismissed; the person from the dialog is then dropped
    // without being added to the data.
    if (associationType == null) {
      return;
    }
    final FamilyTreeDocument document = this.application.getDocument();
    document.beginEdit("Edit|Witness|Add", person, associationLabel(associationType), lifeEventOwner);
    // The person is added inside the edit, so the whole witness addition is recorded as one change
    // together with the association.
    document.getFamilyTree().getGenealogyData().addPerson(person);
    // The same Association object is registered on both ends so it can be reached from the witness
    // and from the owner.
    final Association association = new Association(person, lifeEventOwner, associationType);
    person.addActiveAssociation(association);
    lifeEventOwner.addPassiveAssociation(association);
    document.endEdit();
  }

  /**
   * Returns the name of the action for a witness.
   */
  public static String witnessActionName(final RelationRole witnessType) {
    // The role's string form is prefixed to a fixed suffix, giving one command name per witness
    // role.
    return witnessType + "-AddAction";
  }

  private static Translatable associationLabel(final Association.Type associationType) {
    // Wraps the association type as the translatable label passed to beginEdit.
    return new LowerCaseEnumLabel<>(associationType);
  }

}
