package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import nl.oblano.application.AppWindow;
import nl.oblano.application.action.FindPreviousAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.person.list.PersonSearcher;
import nl.oblano.event.EventListener;

public final class ToggleActionB extends FindPreviousAction implements EventListener {

  private final PersonSearcher state;

  public ToggleActionB(final AppWindow context, final PersonSearcher state) {
    super(toAppContext(context));
    this.state = state;
    state.addListener(this);
  }

  @Override
  public void eventOccurred(final EventObject e) {
    // Enabled only while the searcher is active; recomputed on every searcher event.
    setEnabled(state.isActive());
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    state.findPrevious();
  }

  /**
   * The action is built for the main window; for any other window its owner window is used.
   */
  private static AppWindow toAppContext(final AppWindow context) {
    if (context instanceof MainWindow) {
      return context;
    } else {
      return context.getOwnerWindow();
    }
  }
}
