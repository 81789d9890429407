package nl.oblano.application.widgets;

import javax.swing.JComponent;

/**
 * This class provides a horizontal split pane.
 */
public class HorizontalSplitPane
    extends SplitPanel {

  public HorizontalSplitPane(JComponent leftComponent, JComponent rightComponent) {
    // Same as the three-argument constructor with a weight of 0.5.
    super(SplitPanel.Orientation.HORIZONTAL, leftComponent, rightComponent, 0.5);
  }

  public HorizontalSplitPane(JComponent leftComponent, JComponent rightComponent, double weight) {
    super(SplitPanel.Orientation.HORIZONTAL, leftComponent, rightComponent, weight);
  }

}
