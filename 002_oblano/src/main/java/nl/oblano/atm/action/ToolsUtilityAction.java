/*
 * Shows the debug dialog, which is built on first use and reused afterwards. The main window is
 * handed to the superclass constructor, and this class sets no name or command of its own.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.DebugAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.DebugDialog;

/**
 * Action to show the debug dialog.
 */
public final class ToolsUtilityAction extends DebugAction {

  private final MainWindow application;
  /**
   * Null until the first run; then kept for reuse.
   */
  private DebugDialog toolFrame;

  /**
   * Constructor.
   */
  public ToolsUtilityAction(final MainWindow application) {
    super(application);
    this.application = application;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (this.toolFrame == null) {
      this.toolFrame = new DebugDialog(this.application);
    }
    this.toolFrame.setVisible(true);
  }

}
