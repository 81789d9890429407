package nl.oblano.application.widgets;

import javax.swing.Icon;
import javax.swing.JToggleButton;

import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

/**
 * This class provides a localized toggle button.
 * This button reloads text and tooltip after the UI has been changed.
 */
public class LocalizedToggleButton
    extends JToggleButton {

  private Translatable label;
  private Translatable tooltip;

  /**
   * Constructs a toggle button with an icon.
   *
   * @param icon the icon to be displayed
   */
  public LocalizedToggleButton(final Icon icon) {
    // A null label gives a button with no text.
    this(null, icon, false);
  }

  /**
   * Constructs a localized toggle button.
   *
   * @param label   the label
   * @param icon    the icon to be displayed
   * @param selected true if the button is selected, otherwise false
   */
  public LocalizedToggleButton(final Translatable label,
                               final Icon icon,
                               final boolean selected) {
    // Text and icon are passed as null so that the label and icon go through setLabel and setIcon
    // below.
    super(null, null, selected);
    setLabel(label);
    setIcon(icon);
  }

  /**
   * Reapplies text and tooltip and resets the UI property of the
   * JToggleButton to a value from the current look and feel.
   */
  @Override
  public void updateUI() {
    // Both checks are needed because updateUI also runs inside the superclass constructor, before
    // the fields are set. The text is reapplied before super.updateUI, the reverse of
    // PopupTextField.
    if ( label  != null ) {
      super.setText(label.toString());
    }
    if ( tooltip != null ) {
      super.setToolTipText(tooltip.toString());
    }
    super.updateUI();
  }

  /**
   * Resets the text and sets it as label.
   *
   * @param label the label text
   */
  @Override
  public void setText(final String label) {
    if ( label == null ) {
      setLabel((Translatable)null);
    } else {
      // The plain string is wrapped as a MessageKey, so it is kept as a Translatable and reapplied
      // on updateUI.
      setLabel(new MessageKey(label));
    }
  }

  /**
   * Resets text and sets it as tooltip.
   *
   * @param tooltip the tooltip text
   */
  @Override
  public void setToolTipText(final String tooltip) {
    if ( tooltip == null ) {
      setTooltip(null);
    } else {
      setTooltip(new MessageKey(tooltip));
    }
  }

  /**
   * Sets the label.
   *
   * @param label the label to set
   */
  public void setLabel(final Translatable label) {
    this.label = label;
    if ( label == null ) {
      // Calls super to avoid looping back into the overridden setText.
      super.setText(null);
    } else {
      super.setText(label.toString());
    }
  }

  /**
   * Sets the tooltip.
   *
   * @param tooltip the tooltip to set
   */
  public void setTooltip(final Translatable tooltip) {
    this.tooltip = tooltip;
    if ( tooltip == null ) {
      super.setToolTipText(null);
    } else {
      super.setToolTipText(tooltip.toString());
    }
  }

}
