/*
 * Check action that switches the type of the association shown for one witness role. The
 * constructor maps the association type to that role. actionPerformed replaces the association
 * with a retyped copy on both the witness and the owner inside one edit. updateState keeps the
 * enabled and checked state in step with the view model's relative data.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.CheckAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.relatives.RelativeData;
import nl.oblano.messages.EnumLabel;

public final class AssociationTypeAction extends CheckAction {

  private final MainWindow mainWindow;
  private final Association.Type associationType;
  private RelationRole witnessRole;

  public AssociationTypeAction(final MainWindow mainWindow, final Association.Type associationType) {
    this.mainWindow = mainWindow;
    this.associationType = associationType;
    setName(new EnumLabel(associationType));
    setActionCommand(getActionKey(associationType));
    // Birth registration, baptism, death registration and burial use the personal-event witness
    // role; marriage and marriage banns use the relationship witness role. Because this switch
    // expression has no default, every Type constant needs a case here for the class to compile.
    this.witnessRole = switch (associationType) {
      case BIRTH_REGISTRATION, BAPTISM, DEATH_REGISTRATION, BURIAL -> RelationRole.PERSONAL_EVENT_WITNESS;
      case MARRIAGE, MARRIAGE_BANNS -> RelationRole.RELATIONSHIP_WITNESS;
    };
  }

  /**
   * Builds the command key from the enum name, for example "AssociationType-BAPTISM-Action" for
   * BAPTISM.
   */
  public static String getActionKey(final Association.Type associationType) {
    return "AssociationType-" + associationType + "-Action";
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Association association = this.mainWindow.getViewModel().getRelativeData(witnessRole).getAssociation();
    // A copy is retyped rather than the original, because the original reference is still needed
    // to find the entry being replaced in both lists.
    final Association newAssociation = new Association(association);
    newAssociation.setType(associationType);
    final FamilyTreeDocument document = this.mainWindow.getDocument();
    // Both replacements sit between beginEdit and endEdit so that they form a single edit: the
    // witness's active list first, then the owner's passive list.
    document.beginEdit("Edit|AssociationType");
    association.getWitness().replaceActiveAssociation(association, newAssociation);
    association.getOwner().replacePassiveAssociation(association, newAssociation);
    document.endEdit();
    setSelected(true);
  }

  public void updateState() {
    final RelativeData relativeData = this.mainWindow.getViewModel().getRelativeData(witnessRole);
    // Enabled only while isFamilyTreeLocked() returns true and the view model has relative data
    // for this role. Checked when that data's association already has this action's type.
    setEnabled(this.mainWindow.isFamilyTreeLocked() && relativeData != null);
    setSelected(relativeData != null && relativeData.getAssociation().getType() == associationType);
  }

}
