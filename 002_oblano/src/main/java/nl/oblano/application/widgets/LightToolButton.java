package nl.oblano.application.widgets;

import java.awt.Insets;

import javax.swing.Icon;

import nl.oblano.application.actions.AppAction;
import nl.oblano.misty.MistyUtils;
import nl.oblano.application.swing.components.LocalizedButton;

/**
 * This class provides a button.
 * The margins are set to 4 on all four sides.
 */
public class LightToolButton
      extends LocalizedButton {

  /**
   * One Insets instance is shared by all these buttons and returned as-is, so it must not be
   * modified.
   */
  private static final Insets insets = new Insets(4, 4, 4, 4);

  /**
   * Constructs a tool button with the given action.
   *
   * @param action the action to be added
   */
  public LightToolButton(final AppAction action) {
    super(action);
    // Both constructors set the same background.
    setBackground(MistyUtils.getLightColor());
  }

  /**
   * Constructs a tool button with an icon.
   *
   * @param icon the icon to be displayed
   */
  public LightToolButton(final Icon icon) {
    super(icon);
    setBackground(MistyUtils.getLightColor());
  }

  /**
   * Redefines the <CODE>getInsets()</CODE> method to force the same inset
   * on all four it's sides.
   *
   * @return the default insets for the component
   */
  @Override
  public Insets getInsets() {
    // The border's own insets are ignored, giving exactly 4 pixels on every side.
    return insets;
  }

}
