/*
 * Detaches the selected person from the family in which they are a child, on the father's or
 * mother's side as set at construction. When that family has two partners, a choice dialog asks
 * whether to leave the other parent too. Yes removes the child from the family entirely. No moves
 * the child into a single-partner family of the remaining parent, reusing one if it exists, and
 * carries the child's quality link with that parent along. All changes sit in one begin/end edit
 * pair whose label tells whether one or both parents were dropped.
 */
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
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * Action to disconnect a parent.
 */
public final class DisconnectParentAction extends AppAction {

  private final MainWindow application;
  private final Sex sex;

  /**
   * Created on first need and reused on every later run.
   */
  private ChoiceDialog confirmDialog;

  /**
   * Constructor.
   */
  public DisconnectParentAction(
      final MainWindow application, final Sex sex) {

    this.application = application;
    this.sex = sex;
    setName(actionLabel(sex));
    setActionCommand(actionName(sex));
    setAccelerators(
        null,
        application.getSettings().getShortcut(actionName(sex)));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Get the data
    final Person child = this.application.getViewModel().getSelectedPerson();
    final Family childFamily = child.getParentFamily();
    final Person parent;
    // MALE takes the father; any other sex takes the mother.
    if (this.sex == Sex.MALE) {
      parent = child.getFather();
    }
    else {
      parent = child.getMother();
    }

    // Ask whether to disconnect from the other parent as well
    boolean deleteAll = false;
    // Only with exactly two partners is there another parent to ask about; with one partner
    // deleteAll stays false and the branch below removes the child anyway.
    if (childFamily.getPartners().size() == 2) {
      if (this.confirmDialog == null) {
        this.confirmDialog = new ChoiceDialog(
            this.application, Literals.literal("Msg|AlsoDisconnectFromOtherParent"),
            ChoiceDialog.IconType.QUESTION);
      }
      this.confirmDialog.setVisible(true);
      // Cancel ends the action before any edit is begun.
      if (this.confirmDialog.isCancelled()) {
        return;
      }
      deleteAll = this.confirmDialog.isYes();
    }

    // Perform action
    final FamilyTreeDocument document = this.application.getDocument();
    final FamilyTree genealogyData = document.getFamilyTree().getGenealogyData();
    if (deleteAll) {
      document.beginEdit("Edit|Parents|Disconnect", child);
    }
    else {
      document.beginEdit("Edit|Parent|Disconnect", child);
    }
    // With a single partner, or when yes was chosen, the child and its quality links leave the
    // family; if the family is then redundant, the parent drops it from their partner families.
    if (childFamily.getPartners().size() == 1 || deleteAll) {
      childFamily.removeQualityLinks(child);
      childFamily.removeChild(child);
      if (childFamily.isRedundant()) {
        parent.removePartnerFamily(childFamily);
      }
    }
    else {
      // The link between child and remaining partner is read before removeQualityLinks clears it,
      // so it can be re-added on the child's new family.
      final Person partner = childFamily.getPartnerOf(parent);
      final QualityLink ql = childFamily.getQualityLink(child, partner);
      childFamily.removeQualityLinks(child);
      childFamily.removeChild(child);
      Family newFamily = null;
      // Search for a family of the remaining parent without a partner
      for (final Family f : partner.getPartnerFamilies()) {
        // The first family where the partner is the only partner is reused; for a partner with
        // families {shared with parent, alone}, the second one is chosen.
        if (f.getPartners().size() == 1) {
          newFamily = f;
          break;
        }
      }
      if (newFamily == null) {
        // A newly created family is registered with the partner so that the partner becomes its
        // only partner.
        newFamily = genealogyData.createFamily();
        partner.addPartnerFamily(newFamily);
      }
      // Add the child
      newFamily.addChild(child);
      if (ql != null) {
        newFamily.addQualityLink(ql);
      }
    }
    document.endEdit();
  }

  /**
   * Returns the name of the action.
   */
  public static String actionName(final Sex sex) {
    // The sex is prefixed to a fixed suffix, giving the per-sex command and settings key for the
    // shortcut.
    return sex + "-ParentDisconnectAction";
  }

  private static Translatable actionLabel(
      final Sex sex) {

    if (sex == Sex.MALE) {
      return Literals.literal("Action|Father|Disconnect");
    }
    else if (sex == Sex.FEMALE) {
      return Literals.literal("Action|Mother|Disconnect");
    }
    else {
      return Literals.literal("Action|Parent|Disconnect");
    }
  }

}
