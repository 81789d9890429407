/*
 * Opens the calendar dialog from a menu item or the shortcut stored under ToolsCalendarAction in
 * the settings. The dialog is built on first use, and the same instance is shown again on every
 * later run.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.CalendarDialog;
import nl.oblano.messages.Literals;

/**
 * Action to show the calendar dialog.
 */
public final class ToolsCalendarAction extends AppAction {

  private final MainWindow application;
  /**
   * Null until the first run; then kept for reuse.
   */
  private CalendarDialog calendarFrame;

  /**
   * Constructor.
   */
  public ToolsCalendarAction(final MainWindow application) {
    this.application = application;
    setName(Literals.literal("Action|Tools|Calendar"));
    setActionCommand("ToolsCalendarAction");
    setAccelerators(
        null,
        application.getSettings().getShortcut("ToolsCalendarAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (this.calendarFrame == null) {
      this.calendarFrame = new CalendarDialog(this.application);
    }
    this.calendarFrame.setVisible(true);
  }

}
