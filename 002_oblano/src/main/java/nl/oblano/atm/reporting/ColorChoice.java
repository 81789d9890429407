/*
 * Holds a colour choice made either as a ColorFlavor or as free text. Each constructor sets one
 * field and leaves the other null, so a flavor choice never equals a text choice. toString shows
 * the localized message for a flavor, or else the text itself.
 */
package nl.oblano.atm.reporting;

import nl.oblano.messages.Messages;
import nl.oblano.util.Equality;

public final class ColorChoice {

  private static final ColorChoice DEFAULT = new ColorChoice(ColorFlavor.getDefault());

  private final ColorFlavor flavor;
  private final String text;

  public ColorChoice(final ColorFlavor flavor) {
    this.flavor = flavor;
    this.text = null;
  }

  public ColorChoice(final String text) {
    this.flavor = null;
    this.text = text;
  }

  public ColorFlavor getFlavor() {
    return flavor;
  }

  public String getText() {
    return text;
  }

  public static ColorChoice getDefault() {
    return DEFAULT;
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) {
      return true;
    } else if (other instanceof ColorChoice) {
      final ColorChoice m = (ColorChoice)other;
      return Equality.equal(flavor, m.flavor)
          && Equality.equal(text, m.text);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Combines the two field hashes as 31 times the flavor hash plus the text hash, counting a
    // null field as 0, which keeps it consistent with equals.
    return 31 * (flavor == null ? 0 : flavor.hashCode()) + (text == null ? 0 : text.hashCode());
  }

  @Override
  public String toString() {
    if (flavor != null) {
      return Messages.getText(flavor);
    } else {
      return text;
    }
  }

}
