package nl.oblano.application.widgets;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import nl.oblano.messages.Messages;

/**
 * This class provides a renderer for combo boxes with enum values.
 * Enum values are translated.
 */
public class EnumComboBoxRenderer
    extends BasicComboBoxRenderer {

  /**
   * Return a component that has been configured to display the specified
   * value. This method is used for each cell in the list.
   *
   * @param list         The JList we're painting.
   * @param value        The value returned by list.getModel().getElementAt(index).
   * @param index        The cells index.
   * @param isSelected   True if the specified cell was selected.
   * @param cellHasFocus True if the specified cell has the focus.
   * @return the the JComponent
   */
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

    final String text;
    // Non-enum values, including null, render as an empty string.
    if ( value instanceof Enum<?> enumValue ) {
      text = Messages.getText(enumValue);
    } else {
      text = "";
    }

    // Goes to super because the override below ignores all calls. The text therefore stays black
    // even when the superclass applies selection colours.
    super.setForeground(Color.BLACK);

    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
  }

  /**
   * Overrides the <code>setForeground()</code> method to disable the
   * changing of the foreground color.
   *
   * @param color ignored
   */
  @Override
  public void setForeground(final Color color) {
    // disabled
  }

}
