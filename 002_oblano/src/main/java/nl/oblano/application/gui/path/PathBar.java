package nl.oblano.application.gui.path;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import nl.oblano.application.swing.components.TooltipPanel;

/**
 * Bar showing a path as a row of buttons, one per segment, e.g. "/ > home > user". Clicking a
 * segment reports the path from the root up to that segment to the listener.
 *
 * @param <T> the type of the path segments; a segment is shown by its toString()
 */
public class PathBar<T> extends TooltipPanel {

    private static final Insets MARGIN = new Insets(1, 4, 1, 4);

    private final List<T> path = new ArrayList<>();
    private PathBarListener<T> listener;

    public PathBar() {
        super(new FlowLayout(FlowLayout.LEADING, 2, 0));
    }

    /**
     * Sets the listener that is told which path was chosen.
     *
     * @param listener the listener, or null for none
     */
    public void setListener(final PathBarListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Shows the given path.
     *
     * @param segments the segments, from the root; an empty list shows nothing
     */
    public void setPath(final List<T> segments) {
        path.clear();
        path.addAll(segments);
        removeAll();
        for(int i = 0; i < path.size(); i++) {
            if(i > 0) {
                add(new JLabel(">"));
            }
            final JButton button = new JButton(String.valueOf(path.get(i)));
            button.setMargin(MARGIN);
            button.setFocusable(false);
            final int end = i + 1;
            button.addActionListener(e -> select(end));
            add(button);
        }
        revalidate();
        repaint();
    }

    private void select(final int end) {
        if(listener != null) {
            listener.pathChanged(PathBarListener.Event.SELECTED, new ArrayList<>(path.subList(0, end)));
        }
    }

}
