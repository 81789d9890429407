package nl.oblano.atm.action;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;

/**
 * Superclass for actions to add or connect partners.
 */
public abstract class AbstractPartnerAction extends AppAction {

  private final MainWindow application;

  /**
   * Constructor.
   *
   * @param application The main window.
   */
  protected AbstractPartnerAction(final MainWindow application) {
    this.application = application;
  }

  /**
   * Connects the two persons as partners in a new family. A partner that is not yet in the family
   * tree is added to it; the whole change is one undo step.
   *
   * @param person the person in view
   * @param partner the new or existing partner
   */
  protected void connectPartners(final Person person, final Person partner) {
    final FamilyTreeDocument document = this.application.getDocument();
    final FamilyTree genealogyData = document.getFamilyTree().getGenealogyData();
    if (genealogyData.containsPerson(partner)) {
      document.beginEdit("Edit|Partner|Connect", person);
    }
    else {
      document.beginEdit("Edit|Partner|Add", person);
      genealogyData.addPerson(partner);
    }
    final Family family = genealogyData.createFamily();
    person.addPartnerFamily(family);
    partner.addPartnerFamily(family);
    family.setLifeEvent(Relationship.class, new Relationship());
    document.endEdit();
  }

}
