/*
 * Holds the shared logic by which the add and connect actions for parents and children join a
 * parent to a child. Subclasses fix a ConnectionMode at construction and call connect with the two
 * persons. The mode picks the edit label, whether the new person is added to the genealogy data,
 * and whether the child is shown afterwards. connect rejects identical or already linked pairs,
 * then finds or creates the family that will hold the child, moving the child and its quality link
 * out of a former parent family when needed, all within one begin/end edit pair.
 */
package nl.oblano.atm.action;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.dialog.ConnectDialog;
import nl.oblano.messages.Literals;

/**
 * Superclass for actions to add or connect parents or children.
 */
public abstract class ParentChildAction extends AppAction {

  private final MainWindow application;
  /**
   * Fixed per subclass; read twice in connect, to begin the edit and to decide whether to show the
   * child.
   */
  private final ConnectionMode mode;

  /**
   * The possible connection modes.
   */
  protected enum ConnectionMode {

    /**
     * Creating a new child.
     */
    ADD_CHILD,
    /**
     * Connecting an existing child.
     */
    CONNECT_CHILD,
    /**
     * Creating a new parent.
     */
    ADD_PARENT,
    /**
     * Connecting an existing parent.
     */
    CONNECT_PARENT,
  }

  /**
   * Constructor.
   *
   * @param application The main window.
   * @param mode The connection mode.
   */
  public ParentChildAction(
      final MainWindow application,
      final ConnectionMode mode) {

    this.application = application;
    this.mode = mode;
  }

  /**
   * Connects the child to the parent.
   *
   * @param parent the parent.
   * @param child the child.
   */
  protected void connect(final Person parent, final Person child) {
    // Identity check: a person cannot be their own parent, so nothing is changed.
    if (child == parent) {
      MessageDialogs.showWarning(this.application, Literals.literal("Msg|ParentAndChildAreIdentical"));
      return;
    }
    else if (parent.getChildren().contains(child)) {
      MessageDialogs.showWarning(this.application, Literals.literal("Msg|ParentAndChildAlreadyConnected"));
      return;
    }
    boolean parentAddedToOtherFamily;
    Family family = null;
    Person otherParent = null;
    // The child already has a parent family: its first partner becomes the other parent, and that
    // person's families are searched for one whose other partner is the new parent.
    if (child.getParentFamily() != null) {
      parentAddedToOtherFamily = true;
      otherParent = child.getParentFamily().getPartners().get(0);
      // Search for a corresponding family
      for (final Family f : otherParent.getPartnerFamilies()) {
        if (f.getPartnerOf(otherParent) == parent) {
          family = f;
          parentAddedToOtherFamily = false;
          break;
        }
      }
      // No shared family exists; if both parents have the same sex, the user must confirm, but
      // only MALE and FEMALE produce a question.
      if (family == null) {
        if (otherParent.getSex() == parent.getSex()) {
          String message = null;
          if (parent.getSex() == Sex.MALE) {
            message = "Msg|FatherAlreadyExists";
          }
          else if (parent.getSex() == Sex.FEMALE) {
            message = "Msg|MotherAlreadyExists";
          }
          if (message != null) {
            if (!MessageDialogs.confirm(this.application, Literals.literal(message))) {
              return;
            }
          }
        }
        // A child without siblings keeps its current family, which gains the new parent below;
        // otherwise family stays null and a new family is created, so the siblings stay where they
        // are.
        if (child.getSiblings().size() == 0) {
          family = child.getParentFamily();
        }
      }
    }
    else {
      // The child has no parent family, so there is no other parent to join.
      parentAddedToOtherFamily = false;
      if (!parent.getPartnerFamilies().isEmpty()) {
        // A parent with partners is asked via the connect dialog which family to use; the dialog
        // may return null.
        if (!parent.getPartners().isEmpty()) {
          final ConnectDialog connectDialog = this.application.getNavigator().getConnectDialog();
          connectDialog.setPerson(parent);
          connectDialog.setVisible(true);
          family = connectDialog.getFamily();
          // The chosen family's other partner must not be the child itself.
          if (family != null && family.getPartners().size() == 2 && family.getPartnerOf(parent) == child) {
            MessageDialogs.showWarning(this.application, Literals.literal("Msg|ParentAndChildAreIdentical"));
            return;
          }
        }
        // Fallback: the first family in which the parent is the only partner.
        if (family == null) {
          for (final Family f : parent.getPartnerFamilies()) {
            if (f.getPartners().size() == 1) {
              family = f;
              break;
            }
          }
        }
      }
    }

    final FamilyTreeDocument document = this.application.getDocument();
    final FamilyTree genealogyData = document.getFamilyTree().getGenealogyData();

    // The add modes put the new person into the data inside the edit, so the addition is recorded
    // with the link.
    switch(this.mode) {
      case ADD_CHILD -> {
        document.beginEdit("Edit|Child|Add", parent);
        genealogyData.addPerson(child);
      }
      case CONNECT_CHILD -> {
        document.beginEdit("Edit|Child|Connect", parent);
      }
      case ADD_PARENT -> {
        document.beginEdit("Edit|Parent|Add", child);
        genealogyData.addPerson(parent);
      }
      case CONNECT_PARENT -> {
        document.beginEdit("Edit|Parent|Connect", child);
      }
    }

    // Still no family: a new one is created with the parent as its partner.
    if (family == null) {
      family = genealogyData.createFamily();
      parent.addPartnerFamily(family);
    }

    if (otherParent != null) {
      // A family created above holds only the parent, so the other parent is added; the child's
      // own former family holds only the other parent, so the new parent is added; either way it
      // gets a fresh Relationship event.
      if (parentAddedToOtherFamily) {
        if (!family.getPartners().contains(otherParent)) {
          otherParent.addPartnerFamily(family);
        }
        else {
          parent.addPartnerFamily(family);
        }
        family.setLifeEvent(Relationship.class, new Relationship());
      }
      // When the child changes family, its quality link with the other parent moves along, and the
      // old family is dropped by the other parent if redundant.
      if (family != child.getParentFamily()) {
        final Family oldFamily = child.getParentFamily();
        final QualityLink ql = oldFamily.getQualityLink(child, otherParent);
        if (ql != null) {
          oldFamily.removeQualityLink(ql);
        }
        oldFamily.removeChild(child);
        if (oldFamily.isRedundant()) {
          otherParent.removePartnerFamily(oldFamily);
        }
        if (ql != null) {
          family.addQualityLink(ql);
        }
      }
    }
    family.addChild(child);
    document.endEdit();
    // Only the child modes show the child afterwards; the parent modes leave the view as it is.
    switch(this.mode) {
      case ADD_CHILD, CONNECT_CHILD -> {
        this.application.showPerson(child);
        break;
      }
    }
  }

}
