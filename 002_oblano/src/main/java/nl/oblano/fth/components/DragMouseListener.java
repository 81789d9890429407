package nl.oblano.fth.components;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse listener for dragging data.
 */
public class DragMouseListener extends MouseInputAdapter {

    @Override
    public void mouseDragged(final MouseEvent e) {
        // Only drags with the left button held start an export, and always as a copy.
        if (SwingUtilities.isLeftMouseButton(e)) {
            final JComponent c = (JComponent)e.getSource();
            TransferHandler handler = c.getTransferHandler();
            handler.exportAsDrag(c, e, TransferHandler.COPY);
        }
    }

}
