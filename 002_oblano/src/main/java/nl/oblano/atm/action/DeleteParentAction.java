/*
 * Deletes the father or mother of the selected person through the superclass deletion routine. The
 * sex given at construction sets the label, icon, command and shortcut, and selects which parent
 * is removed.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * Action to delete a parent.
 */
public final class DeleteParentAction extends AbstractPersonDeleteAction {

  private final MainWindow application;
  private final Sex sex;

  /**
   * Constructor.
   */
  public DeleteParentAction(final MainWindow application, final Sex sex) {
    super(application);
    this.application = application;
    this.sex = sex;
    setName(actionLabel(sex));
    setIcons(IconName.PERSON_DELETE);
    setActionCommand(actionName(sex));
    setAccelerators(
        null,
        application.getSettings().getShortcut(actionName(sex)));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person child = this.application.getViewModel().getSelectedPerson();
    final Person parent;
    // MALE removes the father; any other sex, FEMALE or unspecified, removes the mother.
    if (this.sex == Sex.MALE) {
      parent = child.getFather();
    }
    else {
      parent = child.getMother();
    }
    deletePerson(parent);
  }

  /**
   * Returns the name of the action.
   */
  public static String actionName(final Sex sex) {
    // The sex is prefixed to a fixed suffix, giving a per-sex command and the settings key the
    // constructor uses for the shortcut.
    return sex + "-ParentDeleteAction";
  }

  private static Translatable actionLabel(
      final Sex sex) {

    // Any sex other than MALE or FEMALE falls through to the generic parent label.
    if (sex == Sex.MALE) {
      return Literals.literal("Action|Father|Delete");
    }
    else if (sex == Sex.FEMALE) {
      return Literals.literal("Action|Mother|Delete");
    }
    else {
      return Literals.literal("Action|Parent|Delete");
    }
  }

}
