/*
 * Builds a toolbar that cannot float and shows button borders on rollover, filled from application
 * actions. addAction picks a toggle button for toggle and check actions, a light tool button for
 * any other non-null action, and a standard separator for null. addSeparatorPanel instead inserts
 * a fixed-size panel holding a vertical line.
 */
package nl.oblano.application.widgets;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.ComboAction;
import nl.oblano.application.actions.CheckAction;
import nl.oblano.application.actions.ToggleAction;
import nl.oblano.application.swing.components.ActionToggleButton;

/**
 * This class provides a toolbar for actions.
 */
public class ActionToolBar
    extends JToolBar {

  public ActionToolBar() {
    super();
    setFloatable(false);
    setRollover(true);
  }

  /**
   * Sets a separator in the toolbar.
   */
  public void addSeparatorPanel() {
    add(new ToolBarSeparatorPanel());
  }

  /**
   * Adds a tool button for the given action, or a separator if the action
   * is null.
   *
   * @param action the action to add
   */
  public void addAction(final AppAction action) {
    // Toggle and check actions are tested first, so neither type ever ends up as a plain tool
    // button.
    if ( action instanceof ToggleAction || action instanceof CheckAction ) {
      add(new ActionToggleButton(action));
    } else if ( action instanceof ComboAction ) {
      add(new LightToolButton(action));
    } else if ( action != null ) {
      add(new LightToolButton(action));
    } else {
      // A null action stands for a separator here.
      addSeparator();
    }
  }

  public static class ToolBarSeparatorPanel
          extends JPanel {

    private static final EmptyBorder border = new EmptyBorder(0, 10, 0, 10);
    private static final Dimension size = new Dimension(20, 30);
    private static final Dimension separatorSize = new Dimension(1, 30);

    ToolBarSeparatorPanel() {
      super();
      setBorder(border);
      // Minimum, maximum and preferred sizes are set equal so the toolbar's layout keeps this
      // panel at 20 by 30 pixels.
      setMinimumSize(size);
      setMaximumSize(size);
      setPreferredSize(size);
      final JSeparator s = new JSeparator(SwingConstants.VERTICAL);
      s.setMinimumSize(separatorSize);
      s.setMaximumSize(separatorSize);
      s.setPreferredSize(separatorSize);
      add(s);
    }

  }

}
