/*
 * Navigates to a person taken from the event source or from the last selection. actionPerformed
 * prefers a PersonMenuItem's person or the PersonData selected in a DataTable, and otherwise keeps
 * the stored person. onPersonSelected stores the selection and updates the name and enabled state.
 * Both paths go through canGoTo, which requires the person to be in the current genealogy data.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.table.DataTable;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.ui.age.PersonData;
import nl.oblano.atm.ui.age.PersonMenuItem;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;

public class PersonAction extends AppAction implements PersonSelectionListener {

  private static final Translatable placeholderAction = new MessageKey("Action|GoTo|Person", "...");

  private final MainWindow mainWindow;
  /**
   * Shared target, overwritten by onPersonSelected and by actionPerformed whenever the event
   * source supplies a person.
   */
  private Person person;

  public PersonAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(placeholderAction);
    setActionCommand("GoToPersonAction");
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (e.getSource() instanceof PersonMenuItem menuItem) {
      person = menuItem.getPerson();
    } else if (e.getSource() instanceof DataTable<?> table
               && table.getSelectedItem() instanceof PersonData data) {
      person = data.getPerson();
    }
    // The person is shown and the window raised only when canGoTo passes; the stored person is
    // kept either way.
    if (canGoTo(person)) {
      mainWindow.showPerson(person);
      mainWindow.toFront();
    }
  }

  @Override
  public void onPersonSelected(Person person) {
    // The field receives the argument as passed, a NullPerson included; only the local copy is
    // cleared for naming and enabling.
    this.person = person;
    if (person instanceof NullPerson) {
      person = null;
    }
    if (person != null) {
      setName(new MessageKey("Action|GoTo|Person", person));
    } else {
      setName(placeholderAction);
    }
    setEnabled(canGoTo(person));
  }

  private boolean canGoTo(final Person person) {
    // Returns false for null and for any person the current genealogy data does not contain.
    return person != null && mainWindow.getGenealogyData().containsPerson(person);
  }

}
