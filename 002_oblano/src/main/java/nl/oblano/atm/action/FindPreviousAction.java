/*
 * Moves to the previous search match through the shared PersonSearcher. This action registers
 * itself with the searcher. Its enabled state follows whether the searcher is active, not whether
 * a filter is set as in the next-match action.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import nl.oblano.application.actions.TableSelectionBaseAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.person.list.PersonSearcher;
import nl.oblano.event.EventListener;

public final class FindPreviousAction extends TableSelectionBaseAction implements EventListener {

  private final PersonSearcher state;

  public FindPreviousAction(final nl.oblano.application.MainWindow context, final PersonSearcher state) {
    super(toAppContext(context));
    this.state = state;
    // From here on, each searcher event calls handleEvent, which re-evaluates enablement.
    state.register(this);
  }

  @Override
  public void handleEvent(final EventObject e) {
    setEnabled(state.isActive());
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    state.findPrevious();
  }

  /**
   * An atm MainWindow context is used directly. Any other context is swapped for its parent
   * window.
   */
  private static nl.oblano.application.MainWindow toAppContext(final nl.oblano.application.MainWindow context) {
    if (context instanceof MainWindow) {
      return context;
    } else {
      return context.getParentWindow();
    }
  }
}
