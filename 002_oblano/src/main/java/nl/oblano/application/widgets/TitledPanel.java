package nl.oblano.application.widgets;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.EtchedBorder;

import nl.oblano.messages.Translatable;
import nl.oblano.application.swing.components.TooltipPanel;

/**
 * This class provides a standard panel with a title.
 */
public class TitledPanel
    extends TooltipPanel {

  private final HeaderPanel header;

  /**
   * Constructs a titled panel with the given content.
   *
   * @param component the content of the panel
   */
  public TitledPanel(JComponent component) {

    // set up layout
    setBorder(new EtchedBorder());
    // The header starts with the blank default title. The two-argument constructor replaces it.
    header = new HeaderPanel();
    // Header goes at the top and content fills the centre.
    add(header, BorderLayout.NORTH);
    add(component, BorderLayout.CENTER);

  }

  /**
   * Constructs a titled panel.
   *
   * @param title     the title of the panel
   * @param component the content of the panel
   */
  public TitledPanel(Translatable title, JComponent component) {
    this(component);
    header.setTitle(title);
  }

  public void setTitle(Translatable title) {
    header.setTitle(title);
  }

  public void setIcon(Icon icon) {
    header.setIcon(icon);
  }

}
