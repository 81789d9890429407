/*
 * Asks for a new person in the navigator's create dialog and, unless cancelled, adds that person
 * to the family tree as one undo edit and then shows the person. The title is set on each run
 * because the dialog comes from the navigator rather than being owned by this action.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.dialog.PersonCreateDialog;
import nl.oblano.messages.EllipsisMessage;

/**
 * Creates a new person without relatives and shows that person.
 */
public final class PersonAddAction extends AppAction {

  private final MainWindow mainWindow;

  public PersonAddAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(new EllipsisMessage("Action|Person|Add"));
    setTooltip(literal("Action|Person|Add"));
    setIcons(IconName.PERSON_ADD);
    setActionCommand("PersonAddAction");
    setAccelerators(null, this.mainWindow.getSettings().getShortcut("PersonAddAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final PersonCreateDialog dialog = this.mainWindow.getNavigator().getPersonCreateDialog();
    dialog.setDialogTitle(literal("Title|AddPerson"));
    dialog.setVisible(true);
    // After a cancel no person is added.
    if (dialog.isCancelled()) {
      return;
    }
    final Person person = dialog.getPerson();
    final FamilyTreeDocument document = this.mainWindow.getDocument();
    // The edit is begun before addPerson so that the addition is recorded in the undo step.
    document.beginEdit("Edit|Person|Add", person);
    document.getFamilyTree().getGenealogyData().addPerson(person);
    document.endEdit();
    // Called only after endEdit, once the edit is closed.
    this.mainWindow.showPerson(person);
  }

}
