/*
 * Extends the undo/redo action with a message color read from the Color.UndoRedoMessage setting.
 * The color is set once in the constructor and again whenever onEvent receives an
 * ApplicationSettings.PropertyEvent, after the base class has handled that event.
 */
package nl.oblano.atm.action;

import java.util.EventObject;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.atm.MainWindow;

public final class UndoRedoInfoAction  extends UndoRedoAction {

    private final MainWindow window;

    public UndoRedoInfoAction(final MainWindow window) {
        super(window);
        this.window = window;
        updateMessage();
    }

    @Override
    public void onEvent(final EventObject event) {
        super.onEvent(event);
        if (event instanceof ApplicationSettings.PropertyEvent) {
            updateMessage();
        }
    }

    private void updateMessage() {
        setMessageColor(window.getSettings().getColor("Color.UndoRedoMessage"));
    }

}
