package nl.oblano.application.widgets;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * This class provides a button group, to group enum radio buttons.
 */
public class EnumButtonGroup<T extends Enum<?>>
    extends ButtonGroup {

  private final List<EnumRadioButton<T>> buttons;

  /**
   * Creates a button group for the given enumeration values.
   *
   * @param values the enumeration values
   */
  public EnumButtonGroup(T[] values) {
    super();
    buttons = new ArrayList<>();
    // Buttons follow the order of the array, e.g. the declaration order when values() is passed.
    for ( T value : values ) {
      addButton(new EnumRadioButton<>(value));
    }
  }

  /**
   * Adds an enum radio button the group.
   *
   * @param button the enum radio button to add
   */
  public void addButton(final EnumRadioButton<T> button) {
    // Buttons added through the inherited add bypass this list, so the value and lookup methods
    // never see them.
    super.add(button);
    buttons.add(button);
  }

  /**
   * Returns the radio buttons added to this group.
   *
   * @return the list of radio buttons
   */
  public List<EnumRadioButton<T>> getButtons() {
    // Returns a copy, so callers cannot change the membership this class tracks.
    return new ArrayList<>(buttons);
  }

  /**
   * Returns the currently selected button in this group.
   *
   * @return the selected button, or null if none are selected
   */
  public EnumRadioButton<T> getSelectedButton() {
    // Null when nothing is selected or the selected model belongs to a button not added through
    // addButton.
    return findButton(getSelection());
  }

  /**
   * Selects a button.
   *
   * @param button the button to select
   */
  public void selectButton(final EnumRadioButton<T> button) {
    // The group deselects the previously selected button.
    setSelected(button.getModel(), true);
  }

  /**
   * Gets the currently selected object value.
   *
   * @return the value of the selected object
   */
  public T getSelectedValue() {
    // Returns the first selected button in list order, or null.
    for ( EnumRadioButton<T> button : buttons ) {
      if ( button.isSelected() ) {
        return button.getEnumValue();
      }
    }
    return null;
  }

  /**
   * Sets the current selection to the button that represents the given
   * enumeration value.
   *
   * @param value the enumeration value
   */
  public void selectValue(final T value) {
    for ( EnumRadioButton<T> button : buttons ) {
      // Enum constants are compared by identity. If no button matches, the current selection is
      // kept.
      if ( button.getEnumValue() == value ) {
        // An already selected button is skipped, so no selection events fire.
        if ( !button.isSelected() ) {
          selectButton(button);
        }
        break;
      }
    }
  }

  /**
   * Enables or disables all of the buttons in the group.
   *
   * @param value the value of the enabled state
   */
  public void setAllEnabled(final boolean value) {
    for ( EnumRadioButton<T> button : buttons ) {
      button.setEnabled(value);
    }
  }

  /**
   * Returns the button that corresponds to the given model, or null if the
   * model is not in this group.
   *
   * @param m the model of the button
   * @return the button
   */
  private EnumRadioButton<T> findButton(final ButtonModel m) {
    for ( EnumRadioButton<T> button : buttons ) {
      if ( button.getModel() == m ) {
        return button;
      }
    }
    return null;
  }

}
