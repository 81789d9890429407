package nl.oblano.application.widgets;

import static nl.oblano.messages.Literals.literal;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.TextFilter;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.application.swing.components.ValueLabel;

/**
 * This class provides a formatted text filter panel.
 */
public class TextFilterPanel
    extends BorderedPanel {

  private final PopupTextField textField;
  private final JComboBox<TextFilter.Type> typeCombo;
  private final ValueCheckBox caseSensitiveBox;

  /**
   * Constructs a formatted text filter panel.
   */
  @SuppressWarnings("unchecked")
  public TextFilterPanel(final MainWindow appWindow) {

    // create panel fields
    textField = new PopupTextField(appWindow, 30);
    // Lists every Type constant in declaration order. setFilter(null) selects the first one.
    typeCombo = new JComboBox<>(TextFilter.Type.class.getEnumConstants());
    // Shows translated constant names instead of raw enum names.
    typeCombo.setRenderer(new EnumComboBoxRenderer());
    caseSensitiveBox = new ValueCheckBox();

    // set layout
    setLayout(new MigLayout(
        "insets 0, gapx 10!, gapy 2!, wrap 2",
        "[pref][grow]"));

    // add components
    add(new ValueLabel(literal("Field|Text")));
    add(textField, "growx, pushx");
    add(new ValueLabel(literal("Field|Method")));
    add(typeCombo, "growx");
    add(new ValueLabel(literal("Field|CaseSensitive")));
    add(caseSensitiveBox);

  }

  /**
   * Focuses the text field of this panel.
   */
  public void focusTextField() {
    textField.requestFocusInWindow();
  }

  /**
   * Enables or disables the components of this panel.
   *
   * @param enabled the enabled state
   */
  @Override
  public void setEnabled(boolean enabled) {
    // The text field is made read-only rather than disabled. The panel's own enabled state is left
    // unchanged because super is not called.
    textField.setEditable(enabled);
    typeCombo.setEnabled(enabled);
    caseSensitiveBox.setEnabled(enabled);
  }

  /**
   * Returns the text filter indicated in this panel.
   *
   * @return the text filter
   * @throws AppException on invalid data
   */
  public TextFilter getFilter()
      throws AppException {

    // get the filter value
    // the text itself may be any value
    String value = textField.getText();
    // Blank or whitespace-only text is rejected. Other text is passed untrimmed, so surrounding
    // spaces stay part of the filter.
    if ( value.trim().isEmpty() ) {
      throw new AppException(new MessageKey("Msg|NotSpecified", literal("Field|Text")));
    }

    // create the filter
    try {
      // Any exception while building the filter is rethrown as an AppException with the cause
      // kept.
      return new TextFilter(
          value,
          (TextFilter.Type)typeCombo.getSelectedItem(),
          caseSensitiveBox.isSelected());
    } catch ( Exception e ) {
      throw new AppException(literal("Msg|InvalidFilter"), e);
    }

  }

  /**
   * Sets the filter values in this panel.
   *
   * @param filter the filter value
   */
  public void setFilter(TextFilter filter) {
    if ( filter == null ) {
      textField.setText(null);
      // Resets to the first Type constant.
      typeCombo.setSelectedIndex(0);
      caseSensitiveBox.setSelected(false);
    } else {
      textField.setText(filter.getText());
      typeCombo.setSelectedItem(filter.getType());
      caseSensitiveBox.setSelected(filter.isCaseSensitive());
    }
  }

}
