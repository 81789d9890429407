/*
 * Removes the partner link between the selected person and the other partner of the selected
 * family, after a confirmation. For a family with children, a reused dialog first asks which
 * parent keeps the family; the other parent is detached and the children are moved on. For a
 * childless family, its witnessed associations are dropped and it is removed from both partners.
 * All changes are made in one edit between beginEdit and endEdit.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.dialog.SelectParentDialog;
import nl.oblano.messages.MessageKey;

/**
 * This action disconnects the selected person from a partner.
 */
public final class DisconnectPartnerAction extends AppAction {

  private final MainWindow mainWindow;
  /**
   * Created the first time a family with children is disconnected, and reused afterwards.
   */
  private SelectParentDialog disconnectDialog;

  public DisconnectPartnerAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|Partner|Disconnect"));
    setActionCommand("PartnerDisconnectAction");
    setAccelerators(null, this.mainWindow.getSettings().getShortcut("PartnerDisconnectAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    final Family family = this.mainWindow.getViewModel().getSelectedFamily();
    final Person partnerOf = family.getPartnerOf(person);
    if (!MessageDialogs.confirm(this.mainWindow, new MessageKey("Confirm|DisconnectPartner", partnerOf))) {
      return;
    }
    // The dialog is shown before beginEdit, so cancelling it leaves no edit open.
    if (family.hasChildren()) {
      if (this.disconnectDialog == null) {
        this.disconnectDialog = new SelectParentDialog(this.mainWindow);
      }
      this.disconnectDialog.setFamily(family);
      this.disconnectDialog.setVisible(true);
      if (this.disconnectDialog.isCancelled()) {
        return;
      }
    }
    final FamilyTreeDocument document = this.mainWindow.getDocument();
    document.beginEdit("Edit|Partner|Disconnect", person);
    if (family.hasChildren()) {
      // The same hasChildren check as above, so the dialog exists and was confirmed here. The
      // chosen parent keeps the family; their partner loses the quality links, the family's
      // relationship data and the family itself.
      final Person parent1 = this.disconnectDialog.getPerson();
      final Person parent2 = family.getPartnerOf(parent1);
      family.removeQualityLinks(parent2);
      family.removeRelationshipData();
      parent2.removePartnerFamily(family);
      GenealogyUtil.moveChildrenToOtherFamilies(family);
      // After the children are moved, the family is dropped from the remaining parent only when
      // isRedundant reports it.
      if (family.isRedundant()) {
        parent1.removePartnerFamily(family);
      }
    } else {
      // No children, just disconnect
      for (final Association association : family.getPassiveAssociations()) {
        association.getWitness().removeActiveAssociation(association);
      }
      // With the witness links removed, the family is detached from both partners.
      person.removePartnerFamily(family);
      partnerOf.removePartnerFamily(family);
    }
    document.endEdit();
  }

}
