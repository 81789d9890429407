package nl.oblano.atm.action;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.messages.MessageKey;

/**
 * Superclass for actions that delete persons from the family tree.
 */
public abstract class AbstractPersonDeleteAction extends AppAction {

  private final MainWindow application;

  /**
   * Constructor.
   *
   * @param application The main window.
   */
  protected AbstractPersonDeleteAction(final MainWindow application) {
    this.application = application;
  }

  /**
   * Deletes the person after confirmation.
   *
   * @param person the person to delete
   */
  protected void deletePerson(final Person person) {
    if (person == null) {
      return;
    }
    deletePersons(Collections.singletonList(person), this.application);
  }

  /**
   * Deletes the persons after one confirmation, as one undo step. The persons are cut loose from
   * their families and witness links first; a family left without use is dropped.
   *
   * @param persons the persons to delete
   * @param owner the window that asks for confirmation
   */
  protected void deletePersons(final List<Person> persons, final Window owner) {
    final MessageKey question;
    if (persons.size() == 1) {
      question = new MessageKey("Confirm|DeletePerson", persons.get(0));
    }
    else {
      question = new MessageKey("Confirm|DeletePersons", persons.size());
    }
    if (!MessageDialogs.confirm(owner, question)) {
      return;
    }
    final FamilyTreeDocument document = this.application.getDocument();
    final FamilyTree genealogyData = document.getFamilyTree().getGenealogyData();
    // The selection leaves the persons before the edit: a change of the shown person makes the
    // editor panels commit their last field in an edit of their own, which would end this one.
    final Person shown = this.application.getViewModel().getSelectedPerson();
    for (final Person person : persons) {
      this.application.getSelectionManager().remove(person);
    }
    document.beginEdit("Edit|Person|Delete", persons.get(0));
    for (final Person person : persons) {
      removePerson(genealogyData, person);
    }
    document.endEdit();
    // As the main window does for a removed shown person: the person the history returns to, or
    // else the first person.
    if (persons.contains(shown)) {
      final Person next = this.application.getViewModel().getSelectedPerson();
      this.application.showPersonWithDetails(
          next != null ? next : genealogyData.getFirstPerson(), LinkData.NONE);
    }
  }

  private static void removePerson(final FamilyTree genealogyData, final Person person) {
    // Witness links in both directions
    for (final Association association : new ArrayList<>(person.getActiveAssociations())) {
      association.getOwner().removePassiveAssociation(association);
      person.removeActiveAssociation(association);
    }
    for (final Association association : new ArrayList<>(person.getPassiveAssociations())) {
      association.getWitness().removeActiveAssociation(association);
    }
    person.removePassiveAssociations();
    // The family as a child
    final Family parentFamily = person.getParentFamily();
    if (parentFamily != null) {
      parentFamily.removeQualityLinks(person);
      parentFamily.removeChild(person);
      removeIfRedundant(parentFamily);
    }
    // The families as a partner; children keep a family with the other partner. A family of which
    // the person is the only partner is stripped before the person leaves it: a family without
    // partners has lost its listeners, so its changes would be missing from the undo edit.
    for (final Family family : new ArrayList<>(person.getPartnerFamilies())) {
      family.removeQualityLinks(person);
      if (family.getPartners().size() == 1) {
        family.removeChildren();
      }
      else {
        person.removePartnerFamily(family);
      }
      removeIfRedundant(family);
    }
    if (genealogyData.getReferencePerson() == person) {
      genealogyData.setReferencePerson(null);
    }
    genealogyData.removePerson(person);
  }

  private static void removeIfRedundant(final Family family) {
    if (!family.isRedundant()) {
      return;
    }
    for (final Association association : new ArrayList<>(family.getPassiveAssociations())) {
      association.getWitness().removeActiveAssociation(association);
    }
    family.removePassiveAssociations();
    family.removeChildren();
    for (final Person partner : new ArrayList<>(family.getPartners())) {
      partner.removePartnerFamily(family);
    }
  }

}
