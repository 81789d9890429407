/*
 * Opens the person search dialog for a table view. The dialog is built once, on first use, from
 * the window context and the shared PersonSearcher. Later invocations show that same instance
 * again.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.TableSearchBaseAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.FindPersonDialog;
import nl.oblano.atm.person.list.PersonSearcher;

public final class FindAction extends TableSearchBaseAction {

  private final nl.oblano.application.MainWindow context;
  private final PersonSearcher state;
  private FindPersonDialog dialog;

  public FindAction(final nl.oblano.application.MainWindow context, final PersonSearcher state) {
    super(toAppContext(context));
    this.context = context;
    this.state = state;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The dialog is created lazily here, so a search dialog exists only after the action has been
    // used once.
    if (dialog == null) {
      dialog = new FindPersonDialog(context, state);
    }
    dialog.setVisible(true);
  }

  /**
   * A context that is the atm MainWindow is passed to the base action unchanged. Any other context
   * is replaced by its parent window.
   */
  private static nl.oblano.application.MainWindow toAppContext(final nl.oblano.application.MainWindow context) {
    if (context instanceof MainWindow) {
      return context;
    } else {
      return context.getParentWindow();
    }
  }

}
