/*
 * Links the selected person to an existing person chosen in the navigator's select dialog, using
 * the inherited connectPartners. A cancelled selection ends the action quietly. Picking the person
 * themself, or someone already among their partners, shows a warning and connects nothing.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translatable;

public final class ConnectPartnerAction extends AbstractPartnerAction {

  /**
   * Title and button texts are shared by all instances and built once.
   */
  private static final Translatable connectTitle = literal("Title|ConnectPartner");
  private static final Translatable connectButtonText = literal("Button|Connect");

  private final MainWindow mainWindow;

  public ConnectPartnerAction(final MainWindow mainWindow) {
    super(mainWindow);
    this.mainWindow = mainWindow;
    setName(new EllipsisMessage("Action|Partner|Connect"));
    setActionCommand("PartnerConnectAction");
    setAccelerators(null, this.mainWindow.getSettings().getShortcut("PartnerConnectAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person person = this.mainWindow.getViewModel().getSelectedPerson();
    final Person partner = this.mainWindow.getNavigator().selectPerson(connectTitle, connectButtonText);
    if (partner == null) {
      return;
    }
    // Identity comparison: this catches the very same Person object being picked as their own
    // partner.
    if (person == partner) {
      MessageDialogs.showWarning(this.mainWindow, literal("Msg|PersonAndPartnerAreIdentical"));
      return;
    }
    // Prevents a duplicate link, for example connecting A to B when B is already one of A's
    // partners.
    if (person.getPartners().contains(partner)) {
      MessageDialogs.showWarning(this.mainWindow, literal("Msg|PartnerAlreadyConnected"));
      return;
    }
    connectPartners(person, partner);
  }

}
