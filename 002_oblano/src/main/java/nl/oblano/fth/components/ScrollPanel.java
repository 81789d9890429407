/*
 * Wraps a data table in a bordered scroll pane and shows it inside a tooltip panel.
 */
package nl.oblano.fth.components;

import java.awt.event.MouseListener;

import javax.swing.JScrollPane;

import nl.oblano.application.table.DataTable;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.swing.components.TooltipPanel;

/**
 * A panel with an extended table in a scroll pane.
 */
public class ScrollPanel extends TooltipPanel {

    private final JScrollPane scrollPane;

    public ScrollPanel(final DataTable<?> table) {
        scrollPane = Borders.wrapInScrollPane(table);
        add(scrollPane);
    }

    /**
     * Mouse listeners are attached to the inner scroll pane instead of this panel, so they receive
     * the scroll pane's events.
     */
    @Override
    public void addMouseListener(final MouseListener l) {
        scrollPane.addMouseListener(l);
    }

}
