/*
 * Places two components side by side in the shared split pane, passing a weight with each one.
 */
package nl.oblano.application.widgets;

import javax.swing.JComponent;

import nl.oblano.application.swing.components.SplitPane;

/**
 * This class provides a horizontal split pane.
 */
public class HorizontalSplitPane
    extends SplitPane {

  public HorizontalSplitPane(JComponent leftComponent, JComponent rightComponent) {
    // A weight of 0.5 is passed when the caller gives none.
    super(SplitPane.Orientation.HORIZONTAL, leftComponent, rightComponent, 0.5);
  }

  public HorizontalSplitPane(JComponent leftComponent, JComponent rightComponent, double weight) {
    super(SplitPane.Orientation.HORIZONTAL, leftComponent, rightComponent, weight);
  }

}
