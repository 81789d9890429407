/*
 * Opens the number conversion dialog from a menu item or the shortcut stored under
 * ToolsRomanNumeralsAction in the settings. The dialog is built on first use, and the same
 * instance is shown again on every later run.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.NumberConversionDialog;
import nl.oblano.messages.Literals;

/**
 * Action to show the roman numerals dialog.
 */
public final class ToolsRomanNumeralsAction extends AppAction {

  private final MainWindow application;
  /**
   * Null until the first run; then kept for reuse.
   */
  private NumberConversionDialog romanNumeralsFrame;

  /**
   * Constructor.
   */
  public ToolsRomanNumeralsAction(final MainWindow application) {
    this.application = application;
    setName(Literals.literal("Action|Tools|RomanNumerals"));
    setActionCommand("ToolsRomanNumeralsAction");
    setAccelerators(
        null,
        application.getSettings().getShortcut("ToolsRomanNumeralsAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (this.romanNumeralsFrame == null) {
      this.romanNumeralsFrame = new NumberConversionDialog(this.application);
    }
    this.romanNumeralsFrame.setVisible(true);
  }

}
