/*
 * Opens the date conversion dialog from a menu item or the shortcut stored under
 * ToolsFrenchRepublicanCalendarAction in the settings. The dialog is built on first use, and the
 * same instance is shown again on every later run, so it is not rebuilt each time.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.DateConversionDialog;
import nl.oblano.messages.Literals;

/**
 * Action to show the French Republican date dialog.
 */
public final class ToolsFrenchRepublicanCalendarAction extends AppAction {

  private final MainWindow application;
  /**
   * Null until the first run; then kept for reuse.
   */
  private DateConversionDialog frenchCalendarFrame;

  /**
   * Constructor.
   */
  public ToolsFrenchRepublicanCalendarAction(final MainWindow application) {
    this.application = application;
    setName(Literals.literal("Action|Tools|FrenchRepublicanCalendar"));
    setActionCommand("ToolsFrenchRepublicanCalendarAction");
    setAccelerators(
        null,
        application.getSettings().getShortcut("ToolsFrenchRepublicanCalendarAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (this.frenchCalendarFrame == null) {
      this.frenchCalendarFrame = new DateConversionDialog(this.application);
    }
    this.frenchCalendarFrame.setVisible(true);
  }

}
