package nl.oblano.application.widgets;

import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * The class provides a standard scroll pane for a panel.
 */
public class ScrollablePanel
    extends ScrollContainer {

  /**
   * Constructs an empty scrollable panel.
   */
  public ScrollablePanel() {
    super();
  }

  /**
   * Constructs a scrollable panel to scroll the given panel.
   *
   * @param panel the panel to be scrolled.
   */
  public ScrollablePanel(JPanel panel) {
    super();
    add(panel);
  }

  // =========================== SCROLLABLE IMPLEMENTATION ======================
  // These methods prevent the panel from being sized to the viewport
  // unless the viewport is larger than the panel

  /**
   * Returns {@code true} whenever the parent is a viewport and the
   * {@code width} of the parent is bigger than the preferred {@code width}
   * of the scrollable panel.
   *
   * @see Scrollable#getScrollableTracksViewportWidth()
   */
  @Override
  public boolean getScrollableTracksViewportWidth() {
    final Container parent = SwingUtilities.getUnwrappedParent(this);
    // Stretches to the viewport only when it is wider than the panel. E.g. viewport 800, preferred
    // 600: stretched to 800. Viewport 500: keeps 600 and scrolls.
    return parent instanceof JViewport && parent.getWidth() > getPreferredSize().width;
  }

  /**
   * Returns {@code true} whenever the parent is a viewport and the
   * {@code height} of the parent is bigger than the preferred
   * {@code height} of the scrollable panel.
   *
   * @return {@code true} whenever the parent is a viewport and the
   *         {@code height} of the parent is bigger than the preferred
   *         {@code height} of the scrollable panel
   * @see Scrollable#getScrollableTracksViewportHeight()
   */
  @Override
  public boolean getScrollableTracksViewportHeight() {
    final Container parent = SwingUtilities.getUnwrappedParent(this);
    // Same rule for height: the panel keeps its preferred height and scrolls unless the viewport
    // is taller.
    return parent instanceof JViewport && parent.getHeight() > getPreferredSize().height;
  }

}
