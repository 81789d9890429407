/*
 * Shows the version dialog with the latest version reported by the file handler's version checker.
 * The dialog is built on first use and reused, and the command and shortcut come from the
 * VersionWarningAction settings key.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.VersionDialog;
import nl.oblano.messages.Literals;

/**
 * Action to show the warning dialog.
 */
public final class VersionWarningAction extends AppAction {

  private final MainWindow application;
  private VersionDialog warningDialog;

  /**
   * Constructor.
   */
  public VersionWarningAction(final MainWindow application) {
    this.application = application;
    setName(Literals.literal("Action|VersionWarning"));
    setTooltip(Literals.literal("Action|VersionWarning"));
    setIcons(IconName.WARNING);
    setActionCommand("VersionWarningAction");
    setAccelerators(
        null,
        application.getSettings().getShortcut("VersionWarningAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (this.warningDialog == null) {
      this.warningDialog = new VersionDialog(this.application);
    }
    // The latest version is read again on every run, so a reused dialog is given the checker's
    // current value each time.
    this.warningDialog.showVersionInfo(this.application.getFileHandler().getVersionChecker().getLatestVersion());
  }

}
