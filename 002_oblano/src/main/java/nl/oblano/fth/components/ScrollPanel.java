package nl.oblano.fth.components;

import java.awt.event.MouseListener;

import javax.swing.JScrollPane;

import nl.oblano.application.table.ExtendedTable;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.widgets.BasePanel;

/**
 * A panel with an extended table in a scroll pane.
 */
public class ScrollPanel extends BasePanel {

    private final JScrollPane scrollPane;

    public ScrollPanel(final ExtendedTable<?> table) {
        scrollPane = Borders.wrapInScrollPane(table);
        add(scrollPane);
    }

    @Override
    public void addMouseListener(final MouseListener l) {
        scrollPane.addMouseListener(l);
    }

}
