/*
 * Finds the person currently selected in the main window's view model when the action fires and
 * passes it to the inherited deletePerson. The window goes to the superclass and is also kept here
 * for that lookup and for the shortcut.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;

/**
 * Deletes the person in view, using the delete logic inherited from AbstractPersonDeleteAction.
 */
public final class PersonDeleteAction extends AbstractPersonDeleteAction {

  private final MainWindow mainWindow;

  public PersonDeleteAction(final MainWindow mainWindow) {
    super(mainWindow);
    this.mainWindow = mainWindow;
    setName(literal("Action|Person|Delete"));
    setTooltip(literal("Action|Person|Delete"));
    setIcons(IconName.PERSON_DELETE);
    setActionCommand("PersonDeleteAction");
    setAccelerators(null, this.mainWindow.getSettings().getShortcut("PersonDeleteAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The person deleted is whichever one is selected at this moment, so a later change of
    // selection changes what the next run deletes.
    deletePerson(this.mainWindow.getViewModel().getSelectedPerson());
  }

}
