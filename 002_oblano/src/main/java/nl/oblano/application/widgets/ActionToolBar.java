package nl.oblano.application.widgets;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.actions.AbstractAction2;
import nl.oblano.application.actions.DropDownAction;
import nl.oblano.application.actions.SwitchAction;
import nl.oblano.application.actions.ToggleAction;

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
  public void addAction(final AbstractAction2 action) {
    // Checks run in this order, so an action matching several types gets the first button kind.
    if ( action instanceof ToggleAction || action instanceof SwitchAction ) {
      add(new ToggleToolButton(action));
    } else if ( action instanceof DropDownAction ) {
      add(new DropDownToolButton(action));
    } else if ( action != null ) {
      add(new ToolButton(action));
    } else {
      // Null gives the standard toolbar separator, not the fixed-size panel from
      // addSeparatorPanel.
      addSeparator();
    }
  }

  public static class ToolBarSeparatorPanel
          extends JPanel {

    /**
     * These static instances are shared by every separator panel.
     */
    private static final EmptyBorder border = new EmptyBorder(0, 10, 0, 10);
    private static final Dimension size = new Dimension(20, 30);
    private static final Dimension separatorSize = new Dimension(1, 30);

    /**
     * Package-private, so only this package can create one, although the class is public.
     */
    ToolBarSeparatorPanel() {
      super();
      setBorder(border);
      // Minimum, maximum and preferred are all 20x30, so layouts cannot stretch or shrink the
      // panel.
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
