/*
 * Creates a new person as the partner of the selected person. The shared create dialog is opened
 * with a title and a preset sex. Only when the dialog is not cancelled are the two people passed
 * to the inherited connectPartners.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.dialog.PersonCreateDialog;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.messages.EllipsisMessage;

public final class AddPartnerAction extends AbstractPartnerAction {

  private final MainWindow mainWindow;

  public AddPartnerAction(final MainWindow mainWindow) {
    super(mainWindow);
    this.mainWindow = mainWindow;
    setName(new EllipsisMessage("Action|Partner|Add"));
    setIcons(IconName.PERSON_ADD);
    setActionCommand("PartnerAddAction");
    // No built-in key stroke is given here; the second argument is whatever the user settings hold
    // under this action's command key.
    setAccelerators(null, this.mainWindow.getSettings().getShortcut("PartnerAddAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    final PersonCreateDialog dialog = this.mainWindow.getNavigator().getPersonCreateDialog();
    dialog.setDialogTitle(literal("Title|AddPartner"));
    // Presets the opposite sex: a MALE person gets FEMALE, and every other value, not only FEMALE,
    // gets MALE.
    if (person.getSex() == Sex.MALE) {
      dialog.setSex(Sex.FEMALE);
    } else {
      dialog.setSex(Sex.MALE);
    }
    dialog.setVisible(true);
    // A cancelled dialog returns before connectPartners, so the tree is left untouched.
    if (dialog.isCancelled()) {
      return;
    }
    connectPartners(person, dialog.getPerson());
  }

}
