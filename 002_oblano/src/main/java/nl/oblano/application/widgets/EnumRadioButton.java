package nl.oblano.application.widgets;

import nl.oblano.messages.EnumLabel;
import nl.oblano.application.swing.components.LabelledRadioButton;

/**
 * This class provides a radio button that represents an enumeration value.
 * The value is can be translated and shown aas text.
 */
public final class EnumRadioButton<T extends Enum<?>>
    extends LabelledRadioButton {

  private final T value;

  /**
   * Creates an unselected enum radio button for the given enumeration value.
   *
   * @param value the enumeration value
   */
  public EnumRadioButton(T value) {
    // The value is stored separately from the label so getEnumValue returns it unchanged.
    super(new EnumLabel<>(value));
    this.value = value;
  }

  /**
   * Returns the enumeration value represented by this enum radio button.
   *
   * @return the enumeration value
   */
  public T getEnumValue() {
    return value;
  }

}
