/*
 * Deletes the partner of the selected person within the currently selected family, handing that
 * partner to the inherited deletePerson; only the target is chosen here.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;

public final class DeletePartnerAction extends AbstractPersonDeleteAction {

  private final MainWindow mainWindow;

  public DeletePartnerAction(final MainWindow mainWindow) {
    super(mainWindow);
    this.mainWindow = mainWindow;
    setName(literal("Action|Partner|Delete"));
    setTooltip(literal("Action|Partner|Delete"));
    setIcons(IconName.PERSON_DELETE);
    setActionCommand("PartnerDeleteAction");
    setAccelerators(null, this.mainWindow.getSettings().getShortcut("PartnerDeleteAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    // The partner is looked up in the selected family, so when a person has several partner
    // families, the one on screen decides who is deleted.
    deletePerson(this.mainWindow.getViewModel().getSelectedFamily().getPartnerOf(person));
  }

}
