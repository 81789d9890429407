package nl.oblano.fth.gui.connection;

import javax.swing.JWindow;

import nl.oblano.fth.MainWindow;

/**
 * Undecorated information window owned by the main window. DialogFactory creates it on first use
 * and hides it when the connection closes.
 */
public final class InfoWindow extends JWindow {

    public InfoWindow(final MainWindow owner) {
        super(owner);
    }

}
