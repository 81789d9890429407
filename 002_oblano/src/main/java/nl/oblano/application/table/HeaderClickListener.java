package nl.oblano.application.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Header mouse listener that gives the table the keyboard focus when its header is clicked.
 */
class HeaderClickListener extends MouseAdapter {

    private final DataTable<?> table;

    HeaderClickListener(final DataTable<?> table) {
        this.table = table;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        table.requestFocusInWindow();
    }

}
