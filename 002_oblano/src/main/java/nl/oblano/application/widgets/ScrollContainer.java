package nl.oblano.application.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * This class provides a panel that can be placed in a scroll pane.
 * It scrolls by 10 pixels per unit and by the visible size per block.
 */
public class ScrollContainer
    extends JPanel
    implements Scrollable {

  private static final int UNIT_INCREMENT = 10;

  /**
   * Constructs an empty container with a border layout.
   */
  public ScrollContainer() {
    super(new BorderLayout());
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  @Override
  public int getScrollableUnitIncrement(final Rectangle visibleRect,
                                        final int orientation,
                                        final int direction) {
    return UNIT_INCREMENT;
  }

  @Override
  public int getScrollableBlockIncrement(final Rectangle visibleRect,
                                         final int orientation,
                                         final int direction) {
    if ( orientation == SwingConstants.VERTICAL ) {
      return visibleRect.height;
    }
    return visibleRect.width;
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    return false;
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    return false;
  }

}
