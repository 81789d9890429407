package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.SettingsAction;
import nl.oblano.atm.MainWindow;

/**
 * Action to refresh the fact editor and the navigator.
 */
public final class RefreshAction extends SettingsAction {

  private final MainWindow application;

  public RefreshAction(final MainWindow application) {
    super(application);
    this.application = application;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The fact editor is refreshed and the settings dialog opened. The document itself is not
    // changed, and no edit is recorded.
    this.application.getFactEditor().refresh();
    this.application.getNavigator().openSettings();
  }

}
