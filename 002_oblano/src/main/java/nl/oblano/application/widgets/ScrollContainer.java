package nl.oblano.application.widgets;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class provides a panel that can be placed in a scroll pane.
 * It scrolls by 10 pixels per unit and by the visible size per block. The panel takes the width
 * (height) of the viewport when the scroll pane never shows a horizontal (vertical) scroll bar,
 * or when the viewport is larger than the panel.
 */
public class ScrollContainer
    extends JPanel
    implements Scrollable {

  private static final int UNIT_INCREMENT = 10;

  private final int vBarPolicy;
  private final int hBarPolicy;

  /**
   * Constructs an empty container for a scroll pane that shows its scroll bars as needed.
   */
  public ScrollContainer() {
    this(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }

  /**
   * Constructs an empty container with a border layout.
   *
   * @param vBarPolicy the vertical scroll bar policy of the scroll pane
   * @param hBarPolicy the horizontal scroll bar policy of the scroll pane
   */
  public ScrollContainer(final int vBarPolicy, final int hBarPolicy) {
    super(new BorderLayout());
    this.vBarPolicy = vBarPolicy;
    this.hBarPolicy = hBarPolicy;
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
    final Container parent = SwingUtilities.getUnwrappedParent(this);
    return hBarPolicy == ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
        || (parent instanceof JViewport && parent.getWidth() > getPreferredSize().width);
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    final Container parent = SwingUtilities.getUnwrappedParent(this);
    return vBarPolicy == ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
        || (parent instanceof JViewport && parent.getHeight() > getPreferredSize().height);
  }

}
