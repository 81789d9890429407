/*
 * Links an existing person, picked in a person-selection dialog, as a parent of the selected
 * person. It uses the superclass connect in CONNECT_PARENT mode, which records the link but adds
 * no new person to the data.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * Action to connect a parent.
 */
public final class ConnectParentAction extends ParentChildAction {

  /**
   * Dialog title and button label are built once and shared by all instances.
   */
  private static final Translatable titleConnectParent = Literals.literal("Title|ConnectParent");
  private static final Translatable buttonConnect = Literals.literal("Button|Connect");

  private final MainWindow application;

  /**
   * Constructor.
   */
  public ConnectParentAction(final MainWindow application) {
    super(application, ConnectionMode.CONNECT_PARENT);
    this.application = application;
    setName(new EllipsisMessage("Action|Parent|Connect"));
    setActionCommand("ParentConnectAction");
    setAccelerators(
        null,
        application.getSettings().getShortcut("ParentConnectAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person child = this.application.getViewModel().getSelectedPerson();
    final Person parent = this.application.getNavigator().selectPerson(
        titleConnectParent,
        buttonConnect);
    // A null result means the selection was dismissed; no edit is begun.
    if (parent == null) {
      return;
    }
    // connect may still refuse the link with a warning, for example when the chosen person is the
    // child itself or is already its parent.
    connect(parent, child);
  }

}
