/*
 * Opens an IdNumberDialog in MODIFY mode and reads its outcome once setVisible returns. If the
 * user confirmed an id, it writes that id into the selected person. The write happens inside a
 * single document edit opened with beginEdit and closed with endEdit.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.dialog.IdNumberDialog;
import nl.oblano.messages.EllipsisMessage;

/**
 * Gives the person in view another, unused ID number.
 */
public final class PersonIdNumberAction extends AppAction {

  private final MainWindow mainWindow;
  private IdNumberDialog idNumberDialog;

  public PersonIdNumberAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(new EllipsisMessage("Action|Person|IdNumber"));
    setTooltip(literal("Action|Person|IdNumber"));
    setActionCommand("PersonIdNumberAction");
    setAccelerators(null, mainWindow.getSettings().getShortcut("PersonIdNumberAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The dialog is built on first use and reused on later runs, so it keeps whatever state it
    // holds between runs.
    if (idNumberDialog == null) {
      idNumberDialog = new IdNumberDialog(mainWindow, IdNumberDialog.IdNumberMode.MODIFY);
    }
    idNumberDialog.setVisible(true);
    // The dialog accepts only an unused id in range; after a cancel nothing changes.
    if (idNumberDialog.isCancelled() || idNumberDialog.getSelectedId() == null) {
      return;
    }
    final Person person = mainWindow.getViewModel().getSelectedPerson();
    final FamilyTreeDocument document = mainWindow.getDocument();
    // The person is read only after the dialog has closed. The id change sits between beginEdit
    // and endEdit, and beginEdit receives the edit key and the person being changed.
    document.beginEdit("Edit|Person|IdNumber", person);
    person.setIdNumber(idNumberDialog.getSelectedId());
    document.endEdit();
  }

}
