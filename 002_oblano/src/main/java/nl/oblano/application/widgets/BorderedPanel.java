package nl.oblano.application.widgets;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import nl.oblano.application.ui.Borders;
import nl.oblano.application.swing.components.TooltipPanel;

/**
 * This class provides a panel with a framed border around the panel.
 */
public class BorderedPanel
    extends TooltipPanel {

  /**
   * Constructs a bordered panel with a border layout.
   */
  public BorderedPanel() {
    // Uses a BorderLayout by default.
    this(new BorderLayout());
  }

  /**
   * Constructs a bordered panel with the specified layout manager.
   *
   * @param manager layout manager to be set.
   */
  public BorderedPanel(LayoutManager manager) {
    super(manager);
    // Set after the layout, so every constructor path gets the framed border.
    setBorder(Borders.getFramedBorder());
  }

}
