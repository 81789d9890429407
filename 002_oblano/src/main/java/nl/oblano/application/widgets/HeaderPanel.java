package nl.oblano.application.widgets;

import javax.swing.Icon;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.Borders;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;

/**
 * This class provides a header panel with a title and icon.
 */
public class HeaderPanel
    extends TooltipPanel {

  /**
   * A single border is shared by all header panels: a raised border with 1 pixel padding above and
   * below and 5 pixels at the sides.
   */
  private static final Border border = new CompoundBorder(
      Borders.getRaisedBorder(),
      new EmptyBorder(1, 5, 1, 5));

  private final ValueLabel titleLabel;
  private final ValueLabel iconLabel;

  /**
   * Constructs a header panel.
   */
  public HeaderPanel() {
    // A blank but non-empty title, so the title label still has text to lay out.
    this(new PlainText("   "));
  }

  /**
   * Constructs a header panel.
   *
   * @param title the header title
   */
  public HeaderPanel(final Translatable title) {

    // set up layout
    setBorder(border);

    // define labels
    titleLabel = new ValueLabel(title);
    iconLabel = new ValueLabel();

    // set layout
    setLayout(new MigLayout("insets 0, gapx 10!"));

    // add components
    add(titleLabel);
    // The icon label starts empty and sits after the title.
    add(iconLabel);

  }

  /**
   * Sets the title.
   *
   * @param title the title to be displayed
   */
  public void setTitle(final Translatable title) {
    titleLabel.setTextValue(title);
  }

  /**
   * Sets the icon.
   *
   * @param icon the icon to be displayed
   */
  public void setIcon(final Icon icon) {
    iconLabel.setIcon(icon);
  }

}
