/*
 * Shows the reference person of the genealogy data, bound to Alt+R. The action registers itself on
 * the event bus for application, selection history, property change and edit events. On each of
 * these it recomputes the tooltip, naming the reference person when one exists. It is enabled only
 * when a reference person exists and is not already the selected person.
 */
package nl.oblano.atm.action;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.EditUndoManager;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.event.EventListener;
import nl.oblano.messages.MessageKey;

public final class GoToReferenceAction extends AppAction implements EventListener {

  private static final KeyStroke shortcut = KeyStroke.getKeyStroke(
      KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK);

  private final MainWindow mainWindow;

  public GoToReferenceAction(final MainWindow mainWindow) {
    this.mainWindow = mainWindow;
    setName(literal("Action|GoTo|ReferencePerson"));
    setTooltip(literal("Action|GoTo|ReferencePerson"));
    setIcons(IconName.REFERENCE_PERSON);
    setActionCommand("GoToReferenceAction");
    setAccelerators(shortcut, mainWindow.getSettings().getShortcut("GoToReferenceAction"));
    // Any event of these four types triggers handleEvent. The action starts disabled until the
    // first such event arrives.
    final List<Class<? extends EventObject>> eventClasses = new ArrayList<>();
    eventClasses.add(ApplicationEvent.class);
    eventClasses.add(SelectionHistory.SelectionEvent.class);
    eventClasses.add(PropertyChangeEvent.class);
    eventClasses.add(EditUndoManager.EditEvent.class);
    mainWindow.getEventBus().registerForTypes(this, eventClasses);
    setEnabled(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Person referencePerson = this.mainWindow.getGenealogyData().getReferencePerson();
    // With no reference person set, firing the action does nothing.
    if (referencePerson != null) {
      this.mainWindow.showPerson(referencePerson);
    }
  }

  @Override
  public void handleEvent(final EventObject eventObject) {
    Person referencePerson = null;
    // The genealogy data is checked for null first; when it is missing, the reference person is
    // treated as absent, which disables the action.
    if (this.mainWindow.getGenealogyData() != null) {
      referencePerson = this.mainWindow.getGenealogyData().getReferencePerson();
    }
    if (referencePerson != null) {
      setTooltip(new MessageKey("Action|GoTo|ReferencePersonName", referencePerson));
    } else {
      setTooltip(literal("Action|GoTo|ReferencePerson"));
    }
    // Identity comparison with the selected person: a reference person who is already on screen
    // disables the action.
    setEnabled(referencePerson != null && referencePerson != mainWindow.getViewModel().getSelectedPerson());
  }

}
