/*
 * Creates a new parent for the selected person through the person-creation dialog, then links the
 * two with the superclass connect logic in ADD_PARENT mode. The sex given at construction sets the
 * menu label, the dialog title, the action command and the keyboard shortcut. That lets one class
 * serve the father, mother and unspecified-parent entries.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.dialog.PersonCreateDialog;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * Action to add a parent.
 */
public final class AddParentAction extends ParentChildAction {

  private final MainWindow application;
  private final Sex sex;

  /**
   * Constructor.
   */
  public AddParentAction(final MainWindow application, final Sex sex) {
    // ADD_PARENT mode makes the inherited connect add the newly created person to the genealogy
    // data inside the same recorded edit as the link.
    super(application, ConnectionMode.ADD_PARENT);
    this.application = application;
    this.sex = sex;
    setName(actionLabel(sex));
    setIcons(IconName.PERSON_ADD);
    setActionCommand(actionName(sex));
    // The shortcut is looked up under the same per-sex command string that actionName builds, so
    // each sex can carry its own key binding.
    setAccelerators(
        null,
        application.getSettings().getShortcut(actionName(sex)));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.application.getViewModel().getSelectedPerson();
    final PersonCreateDialog dialog = this.application.getNavigator().getPersonCreateDialog();
    dialog.setDialogTitle(actionTitle(this.sex));
    // Only for a father are the child's forenames and surname placed in the dialog as a starting
    // point; a mother or unspecified parent gets no prefill here.
    if (this.sex == Sex.MALE) {
      dialog.setGivenName(person.getName().getForenames());
      dialog.setSurname(person.getName().getSurname());
    }
    dialog.setSex(this.sex);
    dialog.setVisible(true);
    // A cancelled dialog ends the action with no edit begun; otherwise the created person becomes
    // the parent and the selected person the child.
    if (dialog.isCancelled()) {
      return;
    }
    connect(dialog.getPerson(), person);
  }

  /**
   * Returns the name of the action.
   */
  public static String actionName(final Sex sex) {
    // The sex is prefixed to a fixed suffix, giving a distinct command and settings key per sex;
    // it is static so the same key can be built without an instance.
    return sex + "-ParentAddAction";
  }

  private static Translatable actionLabel(
      final Sex sex) {

    // Any sex other than MALE or FEMALE, including null, falls through to the generic parent
    // label.
    if (sex == Sex.MALE) {
      return new EllipsisMessage("Action|Father|Add");
    }
    else if (sex == Sex.FEMALE) {
      return new EllipsisMessage("Action|Mother|Add");
    }
    else {
      return new EllipsisMessage("Action|Parent|Add");
    }
  }

  private static Translatable actionTitle(
      final Sex sex) {

    if (sex == Sex.MALE) {
      return Literals.literal("Title|AddFather");
    }
    else if (sex == Sex.FEMALE) {
      return Literals.literal("Title|AddMother");
    }
    else {
      return Literals.literal("Title|AddParent");
    }
  }

}
