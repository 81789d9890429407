package nl.oblano.application.widgets;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import nl.oblano.messages.Translatable;

/**
 * This class provides a label for a message of one or more lines.
 * Line breaks in the message start a new line; the lines are aligned as set with
 * setAlignment.
 */
public class MessageLabel
    extends JLabel {

  private Translatable message;
  private String text;
  private int alignment;
  private int messageType;

  /**
   * Constructs an empty message label.
   */
  public MessageLabel() {
    this(null);
  }

  /**
   * Constructs a message label.
   *
   * @param message the message to be displayed
   */
  public MessageLabel(final Translatable message) {
    super();
    alignment = SwingConstants.LEADING;
    messageType = Font.PLAIN;
    setMessage(message);
  }

  /**
   * Shows the message again in the current language and font after a look and feel change.
   */
  @Override
  public void updateUI() {
    super.updateUI();
    // Runs inside the JLabel constructor too, before the fields are set.
    if ( UIManager.getFont("Label.font") != null ) {
      super.setFont(UIManager.getFont("Label.font").deriveFont(messageType));
    }
    if ( message != null ) {
      showText(message.toString());
    }
  }

  /**
   * Sets the message.
   *
   * @param message the message, or null for none
   */
  public void setMessage(final Translatable message) {
    this.message = message;
    showText(message == null ? null : message.toString());
  }

  /**
   * Sets a plain text message.
   *
   * @param text the text, or null for none
   */
  @Override
  public void setText(final String text) {
    message = null;
    showText(text);
  }

  /**
   * Sets the alignment of the lines, one of the SwingConstants LEADING, LEFT, CENTER, RIGHT or
   * TRAILING.
   *
   * @param alignment the alignment
   */
  public void setAlignment(final int alignment) {
    this.alignment = alignment;
    setHorizontalAlignment(alignment);
    showText(text);
  }

  /**
   * Sets the font style of the message: Font.PLAIN, Font.BOLD or Font.ITALIC.
   *
   * @param messageType the font style
   */
  public void setMessageType(final int messageType) {
    this.messageType = messageType;
    super.setFont(getFont().deriveFont(messageType));
  }

  private void showText(final String text) {
    this.text = text;
    if ( text == null ) {
      super.setText(null);
      return;
    }
    // HTML is used so that line breaks are shown; the text itself is escaped.
    final String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\r\n", "\n").replace("\n", "<br>");
    final String textAlign;
    switch ( alignment ) {
      case SwingConstants.CENTER -> textAlign = "center";
      case SwingConstants.RIGHT, SwingConstants.TRAILING -> textAlign = "right";
      default -> textAlign = "left";
    }
    super.setText("<html><div style='text-align:" + textAlign + "'>" + escaped + "</div></html>");
  }

}
